#!/usr/bin/env python3
"""Writes every data file the game reads into src/main/resources/bin: the tables, maps and
animation packs (big-endian, in the layout each DataInputStream reader of the game takes, see
the reader named at each writer), plain single-colour PNG placeholders and silent MIDI tracks.
All content is invented placeholder content.

  python3 tools/gendata.py                 regenerate src/main/resources/bin
  python3 tools/gendata.py --mobile PATH   write only an 80.bin with flag 2 (the mobile module) on, to PATH
"""
import os
import struct
import sys
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')


class W(object):
    """A DataOutputStream: byte/short/int write each value given, utf length-prefixed strings."""

    def __init__(self):
        self.data = bytearray()

    def put(self, fmt, values):
        self.data += struct.pack('>%d%s' % (len(values), fmt), *values)
        return self

    def byte(self, *v):
        return self.put('b', v)

    def short(self, *v):
        return self.put('h', v)

    def int(self, *v):
        return self.put('i', v)

    def utf(self, *v):
        for s in v:
            self.short(len(s.encode('utf-8'))).data += s.encode('utf-8')
        return self

    def raw(self, b):
        self.data += b
        return self

    def shorts(self, v, count='short'):
        """A count (short or byte) and then the values as shorts."""
        return getattr(self, count)(len(v)).short(*v)


def save(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(bytes(data))


def chunks(blobs):
    """An offset table (len+1 ints, measured from its end) followed by the blobs."""
    w, pos = W(), 0
    w.int(0)
    for b in blobs:
        pos += len(b)
        w.int(pos)
    for b in blobs:
        w.raw(b)
    return w.data


# ---------------------------------------------------------------- art and music

FONT = [[int(c) for c in rows] for rows in  # 3x5 digits 0-9, a row's bits 4|2|1 are its columns
        '75557 26227 71747 71717 55711 74717 74757 71111 75757 75717'.split()]


def png(w, h, rgb, mark=None):
    """A w x h RGB image of one colour (or of colour rgb(x, y) when rgb is a function); mark(x, y)
    true draws that pixel in a darker shade."""
    def pixel(x, y):
        c = rgb(x, y) if callable(rgb) else rgb
        return bytes(v // 3 for v in c) if mark and mark(x, y) else bytes(c)
    rows = b''.join(b'\0' + b''.join(pixel(x, y) for x in range(w)) for y in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def border(w, h):
    return lambda x, y: x in (0, w - 1) or y in (0, h - 1)


def digits(cw, ch):
    """Ten cw x ch cells, 0 to 9 from left to right, each showing its digit in a 3x5 font scaled 2."""
    def mark(x, y):
        d, x = divmod(x, cw)
        col, row = (x - 1) // 2, (y - 1) // 2
        return 0 <= col < 3 and 0 <= row < 5 and x >= 1 and y >= 1 and FONT[d][row] >> (2 - col) & 1
    return mark


def midi():
    """A standard MIDI file, format 0: a tempo, one silent note (velocity 0) and a quarter rest."""
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\x90\x3c\x00' + b'\x60\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


# name: (width, height, colour, mark) - sizes follow how Game and Spark draw them
IMAGES = {
    'sp': (200, 120, (40, 80, 160), None), 'cp': (200, 120, (160, 80, 40), None),
    'fengmian': (240, 320, (30, 60, 30), None), 'choose': (12, 14, (250, 220, 60), None),
    'ok': (40, 20, (60, 160, 60), border(40, 20)), 'back': (40, 20, (160, 60, 60), border(40, 20)),
    'okbutton': (40, 20, (60, 160, 60), border(40, 20)), 'nobutton': (40, 20, (160, 60, 60), border(40, 20)),
    'music1': (180, 80, (70, 70, 110), border(180, 80)), 'music2': (150, 10, (90, 200, 250), None),
    'music3': (20, 20, (200, 40, 40), None),
    'zhongjing1': (240, 120, (50, 70, 90), None), 'zhongjing2': (240, 120, (70, 50, 90), None),
}
for n in range(1, 6):
    IMAGES['spark%d' % n] = (4 + 2 * n, 4 + 2 * n, (255, 255, 120), None)
for n in range(1, 8):  # num1..num7: digit strips of 10 cells of 8x12
    IMAGES['num%d' % n] = (80, 12, (255, 255 - 30 * n, 60 + 25 * n), digits(8, 12))


def write_art():
    for name, (w, h, rgb, mark) in sorted(IMAGES.items()):
        save(name + '.png', png(w, h, rgb, mark))
    for name, image in PART_IMAGES.items():
        save(name + '.png', image)
    for n in range(7):
        save('%d.mid' % n, midi())
    save('so', midi())


# ---------------------------------------------------------------- Game.loadHeader: /bin/80.bin

def header(mobile):
    """byte flag count, the flags (0, 1: splash images sp and cp; 2: the mobile module), byte line
    count, the About lines (UTF)."""
    lines = ['\u5360\u4f4d\u6e38\u620f v0.1', '\u6570\u636e\u7531 tools/gendata.py \u751f\u6210', 'Placeholder content']
    return W().byte(3, 1, 1, 1 if mobile else 0).byte(len(lines)).utf(*lines).data


# ---------------------------------------------------------------- GameData.loadGameData: gameData.bin

def gamedata():
    """byte section count 8 and 9 int offsets (read and unused), then the type, skill, item, buff,
    npc, monster, quest and area tables in GameData's read order."""
    sec = []
    w = W().byte(0).byte(3).utf('\u6b66\u5668', '\u9632\u5177', '\u9970\u54c1')  # types (ntc = 3)
    w.byte(1).utf('\u4e2a').byte(2).utf('\u653b\u51fb', '\u9632\u5fa1')          # units, labels
    w.byte(2).utf('\u7269\u54c1').short(0, 0, 60, 20).utf('\u88c5\u5907').short(60, 0, 60, 20)  # tab bar
    sec.append(w)
    # skills: the player's base equipment, kind 2 entities (icon, kind, next stage, 9 more;
    # 12 bonus values as 6 pairs: bonus i adds to player stat i)
    w = W().byte(4)
    for name, icon, kind, nxt, stat, val in [('\u94c1\u5251', 18, 0, 1, 4, 4), ('\u94a2\u5251', 19, 0, -1, 4, 8),
                                             ('\u76ae\u7532', 20, 1, 3, 5, 2), ('\u94c1\u7532', 21, 1, -1, 5, 4)]:
        bonus = [0] * 12
        bonus[stat] = val
        w.utf(name, name + '\uff1a\u521d\u59cb\u88c5\u5907', '').short(icon, kind, nxt, *[0] * 9)
        w.shorts([], 'byte').shorts([], 'byte').byte(6).short(*bonus)  # a pair list: count 6, 12 shorts
    sec.append(w)
    # items: equipment found or rewarded, kind 0 entities (icon, ., ., slot kind, 5 more; 12 bonus values)
    w = W().byte(3)
    for name, icon, kind, stat, val in [('\u6728\u5251', 18, 0, 4, 5), ('\u5e03\u7532', 20, 1, 5, 3),
                                        ('\u62a4\u8eab\u7b26', 22, 4, 6, 2)]:
        bonus = [0] * 12
        bonus[stat] = val
        w.utf(name, name + '\uff1a\u53ef\u88c5\u5907', '').short(icon, 0, 0, kind, 0, 0, 0, 0, 0)
        w.shorts([], 'byte').shorts(bonus, 'byte')
    sec.append(w)
    # buffs: one per material (18), 8 shorts, 12 values, no pairs
    w = W().byte(18)
    for i in range(18):
        w.utf('\u72b6\u6001%d' % i, '', '').short(*[0] * 8).shorts([0] * 12, 'byte').shorts([], 'byte')
    sec.append(w)
    w = W().byte(2)  # npcs: name, short n + n shorts, short pairs + 2 * pairs shorts
    for name in ('\u6751\u957f', '\u5546\u4eba'):
        w.utf(name).short(1, 0).short(1, 0, 0)
    sec.append(w)
    # monsters: rows 0 and 1 also give the player's default equipment (skills 0 and 2 at 3 and 5)
    w = W().byte(2)
    for name, hp in (('\u7eff\u866b', 30), ('\u7070\u72fc', 60)):
        w.utf(name, name + '\uff1a\u654c\u4eba').short(hp, 5, 1, 0, 0, 2, *[0] * 9)
        w.short(1).short(0, 0, 0, 0).short(hp, 5, 1, 10, 5).short(1).short(0, 0).shorts([0], 'byte')
    sec.append(w)
    w = W().byte(2)  # quests: 2 strings, 2 shorts, three short lists (short counts)
    for name in ('\u6e05\u9664\u866b\u5b50', '\u5bfb\u627e\u94a5\u5319'):
        w.utf(name, name + '\u7684\u8bf4\u660e').short(0, 0).shorts([0]).shorts([]).shorts([])
    sec.append(w)
    w = W().byte(2)  # areas: 2 strings, 16 shorts, byte-counted short lists
    for name, m in (('\u6751\u5e84', 0), ('\u6811\u6797', 4)):
        w.utf(name, name + '\u7684\u8bf4\u660e').short(m, *[0] * 15).shorts([m], 'byte').shorts([m], 'byte')
    sec.append(w)
    return W().byte(len(sec)).raw(chunks([s.data for s in sec])).data


# ---------------------------------------------------------------- image parts and animation sets

PART_IMAGES = {}  # name: PNG of the image parts, written with the other art


def part(name, image, modules):
    """One image part as ImagePart.read takes it: UTF image name (/bin/<name>.png), short module
    count, per module short x, y, width, height in the image."""
    PART_IMAGES[name] = image
    return W().utf(name).short(len(modules)).short(*sum(modules, ())).data


def strip(name, size, colours, mark=None):
    """A part of one module per colour, each size (w, h), side by side."""
    w, h = size
    return part(name, png(w * len(colours), h, lambda x, y: colours[x // w], mark),
                [(w * i, 0, w, h) for i in range(len(colours))])


NOBOX = (0, 0, 0, 0)


def act(mod, body, hit=None, n=2, dur=4, event=0, motion=(0, 0, 0, 0)):
    """An action of n frames of module mod, each shown dur ticks, with the attack box hit; the
    second frame (the first one the animation reaches by itself, whose start GameActor.canAttackNow
    sees) carries the event; motion: velX, velY, accelX, accelY."""
    return [(mod, dur, body, hit or NOBOX, event if i == min(1, n - 1) else 0) for i in range(n)], motion


def anim_set(pid, sizes, actions, centre=False):
    """One animation set as ResourceLoader.load reads it, drawing image part pid, whose module k
    is sizes[k] (w, h), with its bottom centre (or centre) on the anchor. actions: act() results.
    A box is (left, top, right, bottom) around the anchor."""
    frames, seq, offsets, cells, bodies, hits = [], [], [0], [], [NOBOX], [NOBOX]
    for steps, motion in actions:
        for mod, dur, body, hit, event in steps:
            for box, boxes in ((body, bodies), (hit, hits)):
                if box not in boxes:
                    boxes.append(box)
            frame = (mod, bodies.index(body), hits.index(hit))
            if frame not in frames:
                frames.append(frame)
            seq += [frames.index(frame) | dur << 10, event]
        offsets.append(len(seq))
        if motion not in cells:
            cells.append(motion)
    w = W().short(1, pid).short(0).byte(0)                          # parts: pid; no frame list, no suits
    w.short(len(sizes)).int(*[pid << 16 | k for k in range(len(sizes))])  # modules: part << 16 | module
    w.short(len(frames))
    for mod, body, hit in frames:                                   # frames: body and attack box index,
        w.byte(body, hit)
    w.byte(*[1] * len(frames)).short(*range(len(frames) + 1))        # one frame module each
    w.short(len(frames)).int(*[k << 18 | (-sizes[k][0] // 2 & 511) << 9 | (-sizes[k][1] // (2 if centre else 1) & 511)
                               for k, _, _ in frames])              # frame module: module, x, y
    w.short(len(actions)).byte(*[cells.index(m) for _, m in actions])  # actions: motion cell,
    w.byte(*[len(st) for st, _ in actions]).short(*offsets)         # frame count, sequence offset
    w.short(len(seq) // 2).short(*seq)                              # sequence: frame | duration << 10, event
    w.short(len(bodies), len(hits))
    for box in bodies + hits:
        w.short(*box)
    w.short(len(cells))
    for c in cells:
        w.byte(*c).byte(0)
    return w.data


def pack(sets, parts):
    """An animation pack as ResourceLoader.loadAnims reads it: a header byte, short set count,
    short part count, the set offsets and sets, the part offsets and parts."""
    return W().byte(1).short(len(sets), len(parts)).raw(chunks(sets)).raw(chunks(parts)).data


# ---------------------------------------------------------------- MapData.load: map.bin

def tileset(name, a, b, c):
    """Tile image object: modules 0 sky, 1 ground, 2 platform, 3 marker (16x16 each)."""
    return strip(name, (16, 16), [a, b, c, (240, 200, 40)], lambda x, y: x >= 16 and (x % 16 in (0, 15) or y in (0, 15)))


def tile_chunk(obj, n):
    """A tile set chunk: byte 1, short object id, short 0 (empty id list); the entries (byte pair
    count; object, module) and tiles (byte pair count; entry, transform), n of each."""
    pairs = lambda rows: W().byte(len(rows)).byte(*sum(rows, ())).data
    return W().byte(1).short(obj).short(0).raw(pairs([(obj, m) for m in range(n)])).raw(
        pairs([(m, 0) for m in range(n)])).data


def grid(cols, rows, solid, marks):
    """Layers 0 (0 sky: the far layer, which TileMap.render draws 37 px lower), 1 (1 ground, 2 platform,
    3 marker, -1 none: drawn level with the actors) and 2 (attributes)."""
    cells = [(x, y) for y in range(rows) for x in range(cols)]
    return bytes([0 for c in cells] + [3 if c in marks else solid(*c) or 255 for c in cells] + [ATTRS[solid(*c)] for c in cells])


def level(cols, rows, tiles, solid, marks):
    """short cols, short rows, byte tile width, height (16), byte tile set of layers 0 and 1, the three layers."""
    return W().short(cols, rows).byte(16, 16, tiles, tiles).raw(grid(cols, rows, solid, marks)).data


# attribute codes as stored (MapData.remapTiles): 12 becomes 10 (solid, GameActor.isSolidTile), 14
# becomes 17 (a platform to stand on and drop through)
ATTRS = [0, 12, 14]


def mapfile():
    """byte 0; chunk A (no entries); chunk B: maps 0-4 (1-3 empty); chunk C and D: the tile sets
    of layers 0 and 1 per map (0: map 0, 1: map 4); the tile image objects in id order, each
    preceded by the object offset table (count + 1 ints)."""
    def map0(x, y):
        return 1 if y >= 18 or x in (0, 47) else 2 if (y == 15 and 26 <= x < 30) or (y == 12 and 31 <= x < 34) else 0

    def map4(x, y):
        return 1 if y >= 18 or x in (0, 29) else 2 if y == 15 and 12 <= x < 18 else 0
    maps = [level(48, 20, 0, map0, MARKS[0]), b'', b'', b'', level(30, 20, 1, map4, MARKS[4])]
    sets = [tile_chunk(0, 4), tile_chunk(1, 4)]
    objs = [tileset('tiles0', (110, 170, 230), (120, 80, 40), (90, 140, 60)), tileset('tiles4', (60, 40, 90), (70, 70, 70), (130, 60, 110))]
    return (W().byte(0).byte(0).int(0).byte(len(maps)).raw(chunks(maps)).byte(len(sets)).raw(chunks(sets))
            .byte(len(sets)).raw(chunks(sets)).raw(chunks(objs)).data)


# ---------------------------------------------------------------- amn.bin: the game's animation sets

def figure(name, colour, sizes):
    """A character part: one module per size, side by side, a darker band marking its front (right)."""
    x0 = [sum(s[0] for s in sizes[:k]) for k in range(len(sizes) + 1)]
    h = max(s[1] for s in sizes)
    front = lambda x, y: any(x0[k + 1] - 3 <= x < x0[k + 1] for k in range(len(sizes)))
    return part(name, png(x0[-1], h, colour, front), [(x0[k], h - s[1], s[0], s[1]) for k, s in enumerate(sizes)])


HERO = [(14, 28), (24, 28), (20, 14)]  # modules: 0 upright, 1 striking, 2 low
BODY, LOW, HIT = (-6, -28, 6, 0), (-8, -14, 8, 0), (4, -24, 26, -6)
FALL = (0, 0, 0, 1)


def hero_actions():
    """The player's 38 actions as Constants names them (see Constants.java), with their motion."""
    strike = act(1, BODY, HIT, event=1)
    acts = [act(0, BODY)] * 38
    for a, action in {1: act(0, BODY, motion=(-2, 0, 0, 0)), 2: act(0, BODY, motion=(3, 0, 0, 0)),
                      3: act(0, BODY, motion=(1, 0, 0, 0)), 4: act(2, LOW, n=3), 5: act(2, LOW, n=3, dur=6),
                      7: act(0, BODY, motion=(0, -9, 0, 1)), 8: act(0, BODY, motion=FALL),
                      9: act(0, BODY, motion=(3, -9, 0, 1)), 10: act(0, BODY, motion=(3, 0, 0, 1)),
                      11: act(0, BODY, motion=(0, -9, 0, 1)), 12: act(0, BODY, motion=(2, -9, 0, 1)),
                      13: act(1, BODY, HIT, event=1, motion=FALL), 14: act(2, LOW, motion=(-2, -3, 0, 1)),
                      15: act(2, LOW), 16: act(2, LOW), 17: strike, 18: act(2, LOW, n=1), 28: act(2, LOW, dur=6),
                      32: act(1, BODY, (-26, -30, 26, 0), n=3, event=1, motion=(2, 0, 0, 0)),
                      33: act(1, BODY, HIT, event=1), 35: act(2, LOW), 36: act(0, BODY, motion=(0, -14, 0, 1)),
                      37: act(0, BODY, motion=FALL)}.items():
        acts[a] = action
    for a in list(range(19, 28)) + [29, 30, 31]:
        acts[a] = strike
    return acts


def creature_actions(body, hit, walk):
    """26 actions (Creature.stateTable names 0..25): 4 and 13 fall down, 8-10 strike; walk: the
    kind's walking actions, (action, forward pixels per tick)."""
    acts = [act(0, body)] * 26
    for a, speed in walk:
        acts[a] = act(0, body, motion=(speed, 0, 0, 0))
    for a in (4, 13):
        acts[a] = act(2, body, n=3, dur=6)
    for a in (8, 9, 10):
        acts[a] = act(1, body, hit, event=1)
    return acts


HERO_FORMS = {0: (60, 120, 255), 22: (255, 150, 40), 43: (170, 80, 220), 44: (40, 210, 210),
              46: (230, 50, 50), 47: (120, 200, 40), 48: (235, 235, 235)}  # PlayScene.setWeapon's sets
S_BUG, S_WOLF, S_CHASER, S_NPC, S_FX, S_SPARK, S_ITEM, S_PORTRAIT, S_ICON, S_DIGIT, S_DART = range(1, 12)
PORTRAIT = 8   # Anim.portraitIndex
ICONS = 9      # Anim.iconSet: the forge's and bag's icons, one action per icon id
SET_COUNT = 49


def amn():
    """Set i of the pack is Anim.animations[i]: 0 and HERO_FORMS the player, then the sets named
    S_*; 10 is DamageDigits' set (actions 0-9 and 10-19: two styles of the digits 0-9). Unused
    indices hold a one-frame set."""
    parts, sets = [], [None] * SET_COUNT

    def add(image_part):
        parts.append(image_part)
        return len(parts) - 1
    for i, colour in sorted(HERO_FORMS.items()):
        sets[i] = anim_set(add(figure('hero%d' % i, colour, HERO)), HERO, hero_actions())
    for s, name, colour, (w, h), walk in ((S_BUG, 'bug', (80, 200, 80), (20, 12), ((2, 1), (3, 1))),
                                          (S_WOLF, 'wolf', (150, 150, 150), (26, 18), ((6, 2), (7, 1))),
                                          (S_CHASER, 'chaser', (220, 60, 60), (16, 26), ((5, 1),))):
        sizes = [(w, h), (w + 10, h), (w + 4, h // 2)]
        sets[s] = anim_set(add(figure(name, colour, sizes)), sizes,
                           creature_actions((-w // 2, -h, w // 2, 0), (0, -h, w // 2 + 10, 0), walk))
    sets[S_NPC] = anim_set(add(figure('npc', (230, 200, 90), [(14, 28)])), [(14, 28)], [act(0, BODY)] * 4)
    sets[S_FX] = anim_set(add(strip('fx', (8, 8), [(255, 255, 255)])), [(8, 8)], [act(0, NOBOX, n=3)] * 12, True)
    sets[S_SPARK] = anim_set(add(strip('spark', (6, 6), [(255, 240, 80)])), [(6, 6)], [act(0, NOBOX, dur=2)] * 8, True)
    item = [(10, 10), (6, 6)]
    sets[S_ITEM] = anim_set(add(strip('item', (10, 10), [(255, 120, 200)] * 2)), item,
                            [act(0, (-5, -10, 5, 0)), act(1, NOBOX, n=2)] * 2)
    sets[S_PORTRAIT] = anim_set(add(strip('portrait', (40, 48), [(230, 200, 90), (200, 160, 60), (60, 120, 255), (150, 150, 150)],
                                          border(160, 48))), [(40, 48)] * 4, [act(k, NOBOX) for k in range(4)])
    icons = [(40 + 9 * k, 200 - 7 * k, 90 + 6 * k) for k in range(24)]
    sets[ICONS] = anim_set(add(strip('icons', (14, 14), icons, border(14 * 24, 14))), [(14, 14)] * 24,
                           [act(k, NOBOX, n=1) for k in range(24)], True)
    two = lambda x, y: (255, 230, 80) if y < 12 else (255, 80, 60)
    digit_part = part('digits', png(80, 24, two, lambda x, y: digits(8, 12)(x, y % 12)),
                      [(8 * (k % 10), 12 * (k // 10), 8, 12) for k in range(20)])
    sets[S_DIGIT] = anim_set(add(digit_part), [(8, 12)] * 20, [act(k, NOBOX, dur=10) for k in range(20)], True)
    sets[S_DART] = anim_set(add(strip('dart', (10, 4), [(200, 200, 200)])), [(10, 4)],
                            [act(0, (-5, -4, 5, 0), n=1, motion=(6, 0, 0, 0))], True)
    filler = anim_set(0, [HERO[0]], [act(0, BODY, n=1)])
    return pack([s or filler for s in sets], parts), len(parts)


# the HUD's bars (CraftMenu.paintStats covers their empty part from the right): life, stamina and
# experience, (x, y, w, h) in module 0 of frameView, which sits at (2, 2) (uiform table 5, rects 1, 3-5)
HUD_BARS = [((38, 4, 60, 6), (230, 40, 40)), ((38, 13, 60, 6), (60, 210, 60)), ((38, 22, 60, 4), (240, 220, 60))]


def hud_bar(i, x, y):
    return next((c for (bx, by, bw, bh), c in HUD_BARS if i == 2 and bx <= x < bx + bw and by <= y < by + bh), None)


def box_colour(i, m):
    """The dialog and choice boxes (subView actions 1 and 2): light, under Game's dark dialog text."""
    return (235, 220, 180) if i == 1 and m in (1, 2) else None


def uires():
    """UiRenderer.sprites 0 (mainView: panels, cursor, tabs), 1 (subView), 2 (frameView: the
    HUD), 3 (the title's overlay), 4 (the loading screen): 16 actions of 8 frames, action k
    drawing module k (or the last), centred on the rectangle of uiform.bin that places it."""
    sizes = [[(220, 270), (26, 26), (200, 120), (200, 100), (60, 20), (60, 20), (60, 20), (60, 20), (56, 20)],
             [(16, 16), (232, 80), (232, 100), (16, 16)], [(110, 34), (126, 34), (16, 16), (16, 16), (16, 16), (20, 20)], [(120, 24)], [(32, 32)]]
    colours = [(40, 50, 90), (250, 220, 60), (70, 90, 140), (90, 70, 140), (200, 60, 60), (60, 160, 200)]
    sets, parts = [], []
    for i, sz in enumerate(sizes):
        x0 = [sum(w for w, h in sz[:k]) for k in range(len(sz) + 1)]
        module = lambda x: max(k for k in range(len(sz)) if x >= x0[k])
        image = png(x0[-1], max(h for w, h in sz), lambda x, y: hud_bar(i, x, y) or box_colour(i, module(x))
                    or colours[(i + module(x)) % 6],
                    lambda x, y: x in x0 or x + 1 in x0 or y == 0)
        parts.append(part('ui%d' % i, image, [(x0[k], 0, w, h) for k, (w, h) in enumerate(sz)]))
        sets.append(anim_set(i, sz, [act(min(k, len(sz) - 1), NOBOX, n=8, dur=2) for k in range(16)], True))
    return pack(sets, parts)


# ---------------------------------------------------------------- Anim: anim.bin, scene<map>.bin, choice.bin, textstyle.bin

# class table entries (Anim.classIds / typeFlags: 1 hittable, 8 physics, 32 hurts on touch)
CLASSES = [(1, 8), (2, 0), (998, 8), (7, 8), (5, 0), (2012, 41), (100, 41), (98, 41), (722, 0)]
C_PLAYER, C_FX, C_DART, C_LOOT, C_NPC, C_BUG, C_WOLF, C_CHASER, C_PICKUP = range(9)
FAR = (-200, -200, -190, -190)  # activation box of templates: never in view
FLOOR = 287                      # feet on the floor (row 18)


def actor(cls, aset, x, y=FLOOR, props=0x8, box=None, params=()):
    """An GameActor record of 50 shorts: class entry, set, properties, action, layer, 0, 0, frame,
    x, y, box, 0, then the behaviour's parameters from offset 15 (getField(0x4000 | offset))."""
    rec = [cls, aset, props, 0, 1, 0, 0, 0, x, y] + list(box or (x - 24, y - 40, x + 24, y + 1)) + [0] + [0] * 35
    for offset, value in params:
        rec[offset] = value
    return rec


def templates():
    """Actors 0-3 of every map: the player (15: dart template, 16: hit spark template), the hit
    spark, the thrown dart and the dropped loot."""
    return [actor(C_PLAYER, 0, 48, props=0xc, params=[(15, 2), (16, 1)]), actor(C_FX, S_SPARK, 0, props=0xa, box=FAR),
            actor(C_DART, S_DART, 0, props=0xa, box=FAR), actor(C_LOOT, S_ITEM, 0, props=0xa, box=FAR)]


SAVED = 0x1c  # always active, shown, kept in saves: creatures keep their state across map changes
BUG = [(15, 1), (22, 20), (23, 20), (24, 30), (25, 60), (27, 64), (29, 1)]
CHASER = [(15, 1), (23, 20), (24, 20), (25, 30), (26, 60), (28, 96), (30, 1)]
# the wolf (behaviour 100): chances at 24-31 (no jump: that behaviour has no jump state), a new
# choice every 8 ticks (38-41), turns to the player within 100 px (42), else at random (36), so it
# stays about its home; strikes at 8-10 px (43-45)
WOLF = [(15, 2)] + list(zip(range(24, 32), (20, 50, 55, 65, 75, 80, 100, 100))) + [
    (32, 10), (36, 50), (38, 8), (39, 8), (40, 8), (41, 8), (42, 100), (43, 8), (44, 9), (45, 10), (46, 0), (48, 1),
    (49, 3)]
ACTORS = {
    0: templates() + [actor(C_NPC, S_NPC, 160, props=0xc),                                       # 4 elder
                      actor(C_NPC, S_NPC, 700, props=0xa, box=FAR, params=[(15, 0)]),              # 5 messenger
                      actor(C_BUG, S_BUG, 420, props=SAVED, params=BUG), actor(C_BUG, S_BUG, 520, props=SAVED, params=BUG),
                      actor(C_WOLF, S_WOLF, 600, props=SAVED, params=WOLF),
                      actor(C_CHASER, S_CHASER, 660, props=SAVED, params=CHASER),
                      actor(C_PICKUP, S_ITEM, 200, props=SAVED, params=[(15, 9)]),               # a potion
                      actor(C_PICKUP, S_ITEM, 440, props=SAVED, params=[(15, 1)]),               # a material
                      actor(C_PICKUP, S_ITEM, 184, props=SAVED, params=[(15, 12)]),              # a form card
                      actor(C_PICKUP, S_ITEM, 104, props=SAVED, params=[(15, 3)]),               # twigs and
                      actor(C_PICKUP, S_ITEM, 128, props=SAVED, params=[(15, 5)])],              # jelly
    4: templates() + [actor(C_BUG, S_BUG, 360, props=SAVED, params=BUG),
                      actor(C_CHASER, S_CHASER, 420, props=SAVED, params=CHASER),
                      actor(C_NPC, S_NPC, 300, props=0xa, box=FAR, params=[(15, 0)])],             # 6 runner
}
# cut-scenes: (length in steps, [(actor id, track of (step, x, y, frame, camera flag))]); the lead
# actor's parameter 15 is 0: the camera follows it, and played in the map the left soft key skips it
SCRIPTS = {0: [(60, [(5, [(0, 700, FLOOR, 2, 0), (59, 420, FLOOR, -1, 0)])])],
           4: [(60, [(6, [(0, 300, FLOOR, 2, 0), (59, 140, FLOOR, -1, 0)])])]}
MARKS = {0: [(7, 17), (15, 17), (21, 17), (35, 17), (45, 17)], 4: [(1, 17), (15, 17)]}  # marker tiles at the events


def scene(m):
    """byte flag mask 0; short actor count, their offsets, short data length, the records;
    short script count, per script: short length, short actor count, the actor ids, per actor a
    short count and its track (5 shorts per entry)."""
    recs = ACTORS[m]
    w = W().byte(0).short(len(recs)).short(*[50 * i for i in range(len(recs))]).shorts(sum(recs, []))
    w.short(len(SCRIPTS[m]))
    for length, tracks in SCRIPTS[m]:
        w.short(length, len(tracks)).short(*[a for a, _ in tracks])
        for _, track in tracks:
            w.shorts(sum(track, ()))
    return w.data


def anim(sets, parts):
    """short set count, part count (amn.bin), tile object count (map.bin), portrait set, icon
    set; short map count, per map the sets it loads; short class count, per class id and flags."""
    need = [0, S_BUG, S_WOLF, S_CHASER, S_NPC, S_FX, S_SPARK, S_ITEM, S_PORTRAIT, S_ICON, S_DIGIT, S_DART]
    need += [i for i in sorted(HERO_FORMS) if i]
    w = W().short(sets, parts, 2, PORTRAIT, ICONS).short(5)
    for m in range(5):
        w.shorts(need if m in ACTORS else [])
    w.short(len(CLASSES))
    for c in CLASSES:
        w.short(*c)
    return w.data


def choices():
    """short count; per choice: UTF prompt, short sign count (0), short option count, options."""
    return W().short(1).utf('\u8981\u5e2e\u5fd9\u5417\uff1f').short(0).short(2).utf('\u597d\u7684', '\u4e0d\u7528\u4e86').data


def textstyles():
    """short count; per style short colour id (0: the dialog colour), short font id."""
    return W().short(2).short(0, 0, 0, 1).data


# ---------------------------------------------------------------- Battle: ev.bin, ev<map>.bin

OPS = {'END': 0, 'SET': 1, 'IF': 2, 'DIALOG': 3, 'CHOICE': 4, 'QUEST': 5, 'CAMERA': 6, 'SCRIPT': 7, 'MAP': 8,
       'SAVE': 9, 'TIMER': 10, 'ALERT': 11, 'FADE': 12, 'ENDING': 13}
STATE, COUNTER, CHOSEN, QUEST = 0, 1, 2, 3  # variable kinds of SET and IF
TEXTS = {0: ['\u6309\u53f3\u952e\u5411\u524d\u8d70\u3002', 
             '\u4f60\u597d\uff0c\u65c5\u884c\u8005\u3002'
             '\u6751\u5916\u7684\u6811\u6797\u91cc\u6700\u8fd1\u4e0d\u592a\u5e73\uff0c\u91ce\u517d\u5e38\u5e38\u51fa\u6ca1\uff0c'
             '\u53bb\u4e4b\u524d\u5148\u505a\u597d\u51c6\u5907\u5427\u3002',
             '\u9001\u4f60\u53d8\u8eab\u548c\u9ad8\u8df3\u7684\u529b\u91cf\uff0c\u8fd8\u6709\u953b\u9020\u53f0\u3002',
             '\u597d\u5427\uff0c\u8def\u4e0a\u5c0f\u5fc3\u3002', '\u5df2\u4fdd\u5b58\u3002',
             '\u9650\u65f6\u5f00\u59cb\uff01\u5feb\u53bb\u6811\u6797\u3002', '\u627e\u5230\u4e86\u94a5\u5319\uff01'],
         4: ['\u5230\u8fbe\u6811\u6797\uff0c\u8ba1\u65f6\u7ed3\u675f\u3002', '\u4efb\u52a1\u76ee\u6807\u8fbe\u6210\u3002',
             '\u65c5\u7a0b\u5230\u6b64\u7ed3\u675f\u3002']}
T = lambda x0, x1, y0=0, y1=320: (x0, y0, x1, y1)  # an event area: [x0, x1) x [y0, y1) around the feet
# per map: (trigger 0 touch / 1 FIRE, area, condition (kind, index, value) or None, commands);
# a string in the commands is a label, IF jumps to it when the variable differs
EVENTS = {
    0: [(0, T(80, 96), (COUNTER, 11, 0), [('DIALOG', 0, -1, 0, -1, 0), ('SET', COUNTER, 11, 6)]),  # tutorial
        (1, T(144, 176), None, [('DIALOG', 0, 4, 0, 0, 1), ('CHOICE', 0), ('IF', CHOSEN, 0, 0, 'no'),  # elder
                                ('SET', COUNTER, 7, 2), ('SET', COUNTER, 9, 2), ('DIALOG', 0, 4, 0, 0, 2), ('END',),
                                'no', ('DIALOG', 0, 4, 0, 0, 3)]),
        (1, T(232, 264), None, [('QUEST', 1)]),                                                # quest board
        (1, T(328, 360), None, [('SAVE',), ('ALERT', 4)]),                                    # save point
        (0, T(384, 400), (STATE, 1, 0), [('SET', STATE, 1, 1), ('CAMERA', 600, 200), ('SCRIPT', 5, 1)]),
        (0, T(464, 480), (STATE, 2, 0), [('SET', STATE, 2, 1), ('TIMER', 120), ('ALERT', 5), ('FADE',)]),
        (1, T(552, 584), (QUEST, 1, 1), [('SET', QUEST, 1, 99), ('ALERT', 6)]),              # quest 1 goal
        (0, T(720, 752), None, [('MAP', 4, 80, FLOOR, 0, 0)]),                                # exit to map 4
        (1, T(104, 136), None, [('SET', COUNTER, 9, 1)])],                                    # potion forge
    4: [(0, T(16, 40), None, [('MAP', 0, 680, FLOOR, 0, 0)]),                                  # back to map 0
        (0, T(100, 120), (STATE, 3, 0), [('SET', STATE, 3, 1), ('SCRIPT', 6, 0)]),            # runner, in play
        (0, T(0, 480), (STATE, 2, 1), [('SET', STATE, 2, 2), ('TIMER', 0), ('ALERT', 0)]),
        (0, T(160, 200), (QUEST, 0, 1), [('SET', QUEST, 0, 99), ('ALERT', 1)]),              # quest 0 goal
        (1, T(232, 264), None, [('DIALOG', 0, -1, 0, 2, 2), ('ENDING',)])],
}
# quests (RecipeTable): id, title, description, accept and complete texts, rewards (stat, value)
# or None, item (material id, count) or None, equipment (item id, count) or None
QUESTS = [(0, '\u524d\u5f80\u6811\u6797', '\u7a7f\u8fc7\u6751\u53e3\u8d70\u5230\u6811\u6797\u3002', '\u51fa\u53d1\u5427\u3002',
           '\u505a\u5f97\u597d\u3002', (35, 60), (8, 2), None),
          (1, '\u5bfb\u627e\u94a5\u5319', '\u5728\u6751\u91cc\u627e\u5230\u94a5\u5319\u3002', '\u62dc\u6258\u4e86\u3002',
           '\u8c22\u8c22\u3002', (14, 100), None, (0, 1))]


def assemble(cmds):
    """Commands as Battle.tick takes them: op and argument shorts; IF targets resolved."""
    pos, at = 0, {}
    for c in cmds:
        if isinstance(c, str):
            at[c] = pos
        else:
            pos += len(c)
    return [x for c in cmds if not isinstance(c, str) for x in
            [OPS[c[0]]] + [at[a] if isinstance(a, str) else a for a in c[1:]]]


def events(m):
    """short text count, per text UTF and short sign count 0; short event count, per event its
    area (short 8; trigger, left, top, right, bottom, condition kind, index, value) and commands
    (short count, shorts)."""
    w = W().short(len(TEXTS[m]))
    for t in TEXTS[m]:
        w.utf(t).short(0)
    w.short(len(EVENTS[m]))
    for trig, area, cond, cmds in EVENTS[m]:
        w.shorts((trig,) + area + (cond or (-1, 0, 0))).shorts(assemble(cmds))
    return w.data


def quests():
    """short state count 16, their kinds (0), short counter count 16, the quests as
    RecipeTable.loadTable reads them, byte chapter count, per chapter its quest ids."""
    w = W().short(16).byte(*[0] * 16).short(16).short(len(QUESTS))
    for qid, title, desc, accept, done, reward, item, equip in QUESTS:
        w.byte(qid, min(qid, 1)).utf(title, desc, accept, done).byte(0, 0)  # kind: quest 0 main, the others side
        w.byte(1).short(reward[0]).byte(0).short(reward[1]) if reward else w.byte(0)
        w.byte(0)  # no second reward
        for block in (item, equip):
            w.byte(1).short(*block) if block else w.byte(0)
    return w.byte(1).shorts([q[0] for q in QUESTS]).data


# ---------------------------------------------------------------- UiRenderer.loadUiForm: uiform.bin

def ui_rect(t, r):
    """(action of the table's sprite set, x, y, w, h) of rectangle r of table t, in screen pixels.
    Table 4: dialog boxes and pop-ups (Game), 5: the HUD, 6: the bag and forge lists
    (2-9 and 10-17 the icons of the two lists, 18-25 and 26-33 their counts), 2 and 3: forge
    pages; the rest a grid."""
    fixed = {(2, 1): (2, 20, 60, 200, 160), (2, 2): (0, 30, 70, 180, 20), (2, 3): (0, 30, 70, 180, 20),
             (2, 4): (0, 30, 100, 180, 100), (3, 1): (3, 20, 60, 200, 160),
             (4, 1): (1, 4, 236, 232, 80), (4, 2): (2, 4, 130, 232, 100), (4, 3): (2, 0, 254, 28, 50),
             (4, 5): (0, 56, 236, 180, 80), (4, 6): (0, 4, 236, 180, 80), (4, 7): (0, 4, 236, 232, 80),
             (4, 8): (0, 4, 20, 232, 80), (4, 9): (3, 212, 296, 16, 16), (4, 10): (4, 212, 296, 16, 16),
             (4, 11): (5, 212, 296, 16, 16),
             (5, 1): (0, 2, 2, 110, 34), (5, 2): (1, 112, 2, 126, 34), (5, 3): (0, 40, 6, 60, 6),
             (5, 4): (0, 40, 15, 60, 6), (5, 5): (0, 40, 24, 60, 4), (5, 6): (0, 20, 10, 16, 12),
             (5, 7): (0, 120, 6, 20, 12), (5, 8): (0, 120, 20, 20, 12), (5, 9): (0, 170, 6, 20, 12),
             (5, 10): (0, 196, 18, 36, 14), (5, 11): (2, 150, 28, 16, 16), (5, 13): (4, 130, 28, 16, 16),
             (5, 14): (0, 170, 28, 50, 4), (6, 1): (0, 10, 40, 220, 270)}
    if (t, r) in fixed:
        return fixed[(t, r)]
    if t == 6 and 2 <= r < 34:
        lst, i = divmod((r - 2) % 16, 8)
        return (1, 20 + lst * 110 + i % 4 * 26, 80 + i // 4 * 36, 24, 24)
    return (r % 16, 20 + r % 6 * 34, 60 + r // 6 * 34, 30, 30)


def uiform():
    """short string count 1 (short 0 values, UTF name); short table count, per table short rect
    count and 18 shorts per rect: 2 sprite set, 3 action, 9-12 x, y, width, height, 13 text
    anchor (Game.lookup: 0 top left)."""
    w = W().short(1).short(0).utf('ui').short(8)
    for t in range(8):
        w.short(48)
        for r in range(48):
            a, x, y, wd, h = ui_rect(t, r)
            w.short(t, r, 0, a, 0, 0, 0, 0, 0, x, y, wd, h, 0, 0, 0, 0, 0)
    return w.data


# ---------------------------------------------------------------- all files

def main(argv):
    if len(argv) == 3 and argv[1] == '--mobile':
        with open(argv[2], 'wb') as f:
            f.write(header(True))
        return
    if not os.path.isdir(OUT):
        os.makedirs(OUT)
    amn_pack, part_count = amn()
    files = {'80.bin': header(False), 'gameData.bin': gamedata(), 'amn.bin': amn_pack, 'uires.bin': uires(),
             'map.bin': mapfile(), 'uiform.bin': uiform(), 'anim.bin': anim(SET_COUNT, part_count),
             'choice.bin': choices(), 'textstyle.bin': textstyles(), 'ev.bin': quests()}
    for m in ACTORS:
        files['scene%d.bin' % m] = scene(m)
        files['ev%d.bin' % m] = events(m)
    for name, data in files.items():
        save(name, data)
    write_art()


if __name__ == '__main__':
    main(sys.argv)
