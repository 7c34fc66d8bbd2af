package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base game object. Game keeps 80 of them in its pool; an actor is bound to a record of
 * Anim.actorData by init, set up from it by reset and driven each frame by shouldUpdate, move
 * and updateAnimation. Positions and speeds are 8.8 fixed point map pixels; yPos is the feet.
 *
 * Actor record (shorts at Anim.actorOffsets[id]): 0 class table entry (classID), 1 animation
 * set (index into Anim.animations), 2 properties (the low 16 bits of flags), 3 action, 4 layer
 * (drawing depth, -1 not drawn), 7 frame, 8 x, 9 y (feet, pixels), 10-13 box (left, top, right,
 * bottom: activation area and home box), 14 unused, 15 on: parameters of the behaviour, read as
 * getField(0x4000 | offset), e.g. 16399 = offset 15. A field number is the record offset in its
 * low 14 bits. Parameter 16433 of a creature is the actor id of its loot template (-1 none).
 *
 * flags: a constant names its bits with a marker in bit 31 (properties kept in the record: 0x1
 * facing left, 0x2 not spawned again, 0x4 always active, 0x8 shown and hittable, 0x10 kept in
 * saves, 0x40 spawned again once out of view, 0x80 removed) or bit 30 (state of the running
 * actor: 0x10000 hit landed, 0x80000 set up on the next update, 0x100000 hit taken, 0x200000
 * dead, 0x400000 falling, 0x800000 struck). A test strips the markers and needs every bit.
 *
 * The frame is an action of the animation set. Its 4 action bytes (ResourceLoader.actionInfo)
 * give velX, velY, accelX, accelY in pixels per tick (X by facing); setFrame loads them.
 *
 * Cut-scene track (Anim.scriptData[script][scriptSlot]): entries of 5 shorts: step, x, y (map
 * pixels), frame (-1 keeps it), camera flag (scriptFlag: 0 smooth, 1 cut). Between two entries
 * the actor moves in a straight line; on reaching an entry's step it takes its frame and flag.
 */
public class GameActor {
    /**
     * Shared scratch boxes. Every box test overwrites them, so read a result before the next test.
     */
    public static short[] tmpBoxA = new short[4];
    public static short[] tmpBoxB = new short[4];
    public static short[] tmpBox = new short[4];
    private static short[] boxC = new short[4];
    public static boolean debugFlag;
    public static boolean hasSpikes;
    public static int spikeY;
    public static int inputFlags;
    public static boolean publicAnimLoaded;
    public static boolean skipFrame;
    public static boolean playerHit;
    public static boolean dead;
    public static int[] killCounts = new int[32];
    public static int bossMax;
    public static int selectedSkill;
    public static boolean bonusUnlocked;
    /**
     * Set by spawn before Game.spawnActor, so an actor with id -1 reads the template's record in
     * init.
     */
    private static int spawnTemplate = -1;

    public int[] stats = new int[42];
    public int xPos;
    public int yPos;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int prevX;
    public int prevY;
    public int pendingX;
    public int dxPending;
    /**
     * -1 until a frame is set. drawSprite draws nothing while it is negative.
     */
    public int frame = -1;
    public int actionID;
    public Animation animation;
    public int animID;
    public short[] scratch;
    public int flags;
    public int moveFlags;
    public int cooldown;
    public int flashTimer;
    public int hurtTimer;
    public int blinkState;
    public int animTimer;
    public int duration;
    public int classID;
    /**
     * -1 for a spawned actor with no record of its own. writeField then changes nothing.
     */
    public int actorId = -1;
    /**
     * The record that getField reads: actorId, or the spawn template.
     */
    private int recordId;
    public int linkIndex = -1;
    public int layer;
    public short[] hitbox = new short[4];
    /**
     * Index of this actor's track in the running script, -1 for none. While a script runs,
     * shouldUpdate returns false for it.
     */
    public int scriptSlot = -1;
    public int scriptFlag;
    public boolean inBattle;
    public boolean inTurn;
    public boolean defeated;
    public boolean ready;
    public int[] counters = new int[7];
    public int pendingAnim = -1;
    public int attackCode;
    public int keyBits;
    public int blockMask;
    public int stepCount;
    public GameActor target;
    public boolean floorHit;
    public boolean ceilingHit;
    public boolean wallLeft;
    public boolean wallRight;
    public boolean onGround;
    public boolean edgeStart;
    public boolean edgeEnd;
    public boolean inHazard;
    public boolean inDeathZone;
    public boolean groundCheckPending;
    public boolean suspended;
    public boolean dodged;
    public boolean attackStarted;
    public short dodgeChance;
    public short lastHp;
    public short[] bonusSlots = new short[1];
    public boolean lootDone;
    public int lootStage;
    public int lootKind;
    public int lootValue;
    public boolean locked;
    public Animation effectAnim;
    public Vector messages = new Vector();
    private int messageTime;
    /**
     * Makes move run once per frame. updateAnimation clears it.
     */
    private boolean moved;

    /**
     * Binds the shell to actor record actorId (or, below 0, to the template that spawn names)
     * and builds its animation. False when the record's animation set is not loaded.
     */
    public boolean init(short slot, int actorId, boolean force) {
        // A record blocked by property bit 2 (removeFromWorld) is refused, as in prepareActor.
        if (actorId >= 0 && !force && (Anim.actorData[Anim.actorOffsets[actorId] + 2] & 2) != 0) {
            return false;
        }
        this.actorId = actorId;
        // spawnTemplate must already be set when the id is negative; spawn sets it first.
        recordId = actorId >= 0 ? actorId : spawnTemplate;
        linkIndex = slot;
        classID = getField(0);
        animID = getField(1);
        // The id fields are already set when this refuses.
        if (Anim.animations[animID] == null) {
            return false;
        }
        animation = new Animation(Anim.animations[animID]);
        return true;
    }

    /** Activation: takes flags, position, layer, box, action and frame from the record. */
    public void reset() {
        // The mask drops the short's sign extension, so property bit 15 does not fill bits 16-31.
        flags = getField(2) & 0xffff | 0x80000;
        xPos = getField(8) << 8;
        yPos = getField(9) << 8;
        layer = getField(4);
        copyBox(recordId, hitbox);
        velX = velY = accelX = accelY = pendingX = 0;
        cooldown = flashTimer = 0;
        target = null;
        defeated = false;
        ready = true;
        moved = false;
        setAction(getField(3));
        setFrame(getField(7));
    }

    /** Called after Game.deactivateActor: the record keeps the properties. */
    public void deactivate() {
        // The cast keeps only bits 0-15: the properties go back to the record and the running
        // state bits are dropped.
        writeField((short) 2, flags);
        linkIndex = -1;
    }

    /** The player and the actors of a running cut-scene stay in the pool. */
    public boolean canRelease() {
        return this != Game.player && (scriptSlot < 0 || Game.activeScript < 0);
    }

    /**
     * Takes the actor out of the pool. Unless respawn is set, the record is marked not to spawn
     * again (and removed, unless it comes back once out of view). A rider standing on it falls.
     */
    public void removeFromWorld(boolean respawn) {
        int props = getField(2);
        if (!respawn) {
            // 0x82 adds not spawned again and removed. With 0x40 only 0x2 is added. Example: props
            // 0x08 becomes 0x8A; 0x48 becomes 0x4A.
            writeField((short) 2, props | ((props & 0x40) == 0 ? 0x82 : 2));
        }
        if (Game.player != null && Game.player.target == this) {
            Game.player.target = null;
            Game.player.groundCheckPending = true;
        }
        // linkIndex is cleared only when the pool returns an actor for that slot.
        if (linkIndex >= 0 && Game.deactivateActor(linkIndex) != null) {
            linkIndex = -1;
        }
    }

    /**
     * Creates an unnamed actor from the record of templateId at (x, y) in fixed point, facing
     * left when flipped. Null when the pool or the class refuses.
     */
    public static GameActor spawn(int templateId, int x, int y, boolean flipped) {
        if (templateId < 0) {
            return null;
        }
        spawnTemplate = templateId;
        // spawnTemplate must be set before the pool binds the shell (see init).
        Game.setSpawnClass(templateId);
        GameActor actor = Game.spawnActor(-1, true);
        if (actor != null) {
            actor.reset();
            // Set after reset, which had put the actor at the template's position.
            actor.xPos = x;
            actor.yPos = y;
            // setFacing also turns the velocities the template's frame gave.
            actor.setFacing(flipped ? -1 : 1);
        }
        return actor;
    }

    public static short[] copyBox(short[] from, short[] box) {
        System.arraycopy(from, 0, box, 0, 4);
        return box;
    }

    /** The box of actor record actorId. */
    public static short[] copyBox(int actorId, short[] box) {
        return Game.copyActorBox(actorId, box);
    }

    public short getField(int field) {
        // The low 14 bits are the offset, so parameter numbers work too: 16399 (0x400F) gives 15,
        // and 16433 (0x4031) gives 49.
        return Anim.actorData[Anim.actorOffsets[recordId] + (field & 0x3fff)];
    }

    /** Unnamed actors leave their template alone. */
    public void writeField(short field, int value) {
        if (actorId >= 0) {
            writeFieldOf(actorId, field, value);
        }
    }

    public static void writeFieldOf(int actorId, short field, int value) {
        // Stores only the low 16 bits of value.
        Anim.actorData[Anim.actorOffsets[actorId] + (field & 0x3fff)] = (short) value;
    }

    /** Record fields then stats that a save keeps: flags, action, frame, x, y. */
    public static byte[][] saveLayout() {
        // Null second row: no stats are kept.
        return new byte[][] { { 2, 3, 7, 8, 9 }, null };
    }

    public boolean hasFlag(int mask) {
        // With the markers gone every remaining bit must be set. Example: hasFlag(0x40200000) is
        // true only when 0x200000 is set. A marker-only mask is always true.
        mask &= 0x3fffffff;
        return (flags & mask) == mask;
    }

    public void addFlags(int mask) {
        flags |= mask & 0x3fffffff;
    }

    public void clearFlags(int mask) {
        flags &= ~(mask & 0x3fffffff);
    }

    /** Type flags of the class (Anim.typeFlags): 1 hittable, 8 moves with physics, 32 hurts on touch. */
    public boolean hasAnimFlag(int mask) {
        return (Anim.typeFlags[classID] & mask) != 0;
    }

    public void applyAttributes() {
        resetCollision();
        clearContactFlags();
        // 0x1000001: bit 24 physics on, bit 0 kept on the ground.
        moveFlags |= 0x1000001;
    }

    /** Physics on (moveFlags bit 24) and kept on the ground (bit 0). */
    public void initMotion() {
        moveFlags |= 0x1000001;
    }

    public void resetCollision() {
        floorHit = ceilingHit = wallLeft = wallRight = onGround = edgeStart = edgeEnd = false;
    }

    public void clearContactFlags() {
        target = null;
        blockMask = 0;
        pendingX = 0;
        inHazard = inDeathZone = false;
    }

    /** Logic state; the time spent in it (animTimer) starts again. */
    public boolean setAction(int action) {
        actionID = action;
        animTimer = 0;
        return true;
    }

    /** The action; the caller picks the frame (Creature also picks it with init). */
    public boolean setActionDelayed(int action, boolean init) {
        return setAction(action);
    }

    /** Plays action frame of the animation set and takes its speeds (see the class comment). */
    public void setFrame(int frame) {
        this.frame = frame;
        if (animation == null || !animation.setAction(frame)) {
            return;
        }
        animation.facing = getDirection();
        animation.applyPose();
        byte[] motion = animation.getActionBytes();
        // Bytes are signed pixels per tick. The product is taken before the shift: 2 facing left
        // gives -512.
        velX = motion[0] * getDirection() << 8;
        velY = motion[1] << 8;
        accelX = motion[2] * getDirection() << 8;
        accelY = motion[3] << 8;
    }

    public int getAnimId() {
        return animID;
    }

    /** 1 facing right, -1 facing left (flag 0x1). */
    public int getDirection() {
        return (flags & 1) != 0 ? -1 : 1;
    }

    public void setFacing(int direction) {
        if (direction != getDirection()) {
            flip();
        }
    }

    /** Turns around; the horizontal motion turns with it. */
    public void flip() {
        flags ^= 1;
        velX = -velX;
        accelX = -accelX;
        updateAnim();
    }

    /** Puts the animation at the actor, facing its way, with the frame's boxes. */
    public void updateAnim() {
        if (animation != null) {
            animation.setPosition(xPos >> 8, yPos >> 8);
            animation.facing = getDirection();
            if (animation.actionId >= 0) {
                animation.applyPose();
            }
        }
    }

    /** Steps of one tick: 3, or 1 in fast-forward (slow) mode, as Actor.advance counts. */
    public int frameStep() {
        return Actor.getSpeed();
    }

    /** A speed scaled to the current tick length. */
    public int frameScale(int speed) {
        // Unchanged at 3 steps; at 1 step a third: 768 becomes 256.
        return speed * Actor.getSpeed() / 3;
    }

    /**
     * Per-frame update; subclasses run their behaviour when this returns true. False for a
     * removed actor or one that a running cut-scene drives.
     */
    public boolean shouldUpdate() {
        // && binds tighter: a script-driven actor is skipped only while a script runs.
        if (animation == null || (flags & 0x80) != 0 || scriptSlot >= 0 && Game.activeScript >= 0) {
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if (this == Game.player) {
            playerHit = false;
        }
        return true;
    }

    /** Advances the animation one tick. The player's finished death ends the game (dead). */
    public void updateAnimation() {
        moved = false;
        if (animation != null && animation.actionId >= 0) {
            animation.update();
        }
        updateAnim();
        // Only the player, during a transition, at 0 life and with stats[37] 0.
        if (this == Game.player && PlayScene.isTransitioning && stats[0] <= 0 && stats[37] == 0) {
            dead = true;
        }
    }

    public void battleUpdate() {
        move();
        updateAnimation();
    }

    public void turnUpdate() {
        updateAnimation();
    }

    /** Moves by the velocity without touching the tile map. */
    public void applyVelocity() {
        prevX = xPos;
        prevY = yPos;
        xPos += velX;
        yPos += velY;
    }

    /**
     * One motion step per frame (later calls in the same frame do nothing): with physics on
     * (moveFlags bit 24) the actor accelerates, moves and stops at solid tiles (10, and the map
     * edge), lands on ground tiles (10, 17, 12, 8, 9) when falling, then the contact results are
     * taken again (applyPhysics). Speeds are capped at 15 pixels per tick.
     */
    public void move() {
        if (moved) {
            return;
        }
        moved = true;
        prevX = xPos;
        prevY = yPos;
        groundCheckPending = false;
        if ((moveFlags & 0x1000000) == 0) {
            return;
        }
        velX += accelX;
        velY += accelY;
        // 3840 is 15 pixels in 8.8. velY is stored clamped. velX is clamped only for this step and
        // keeps its value.
        velY = velY > 3840 ? 3840 : velY < -3840 ? -3840 : velY;
        int dx = frameScale(velX > 3840 ? 3840 : velX < -3840 ? -3840 : velX) + pendingX;
        int dy = frameScale(velY);
        pendingX = 0;
        fillBox(1, boxC);
        int feet = yPos >> 8;
        // Whole-pixel shift. edge is the leading side of the body after the move.
        int shift = (xPos + dx >> 8) - (xPos >> 8);
        int edge = (shift > 0 ? boxC[2] : boxC[0]) + shift;
        xPos += dx;
        if (shift != 0 && solidIn(edge >> 4, boxC[1] >> 4, edge >> 4, feet - 1 >> 4)) {
            // Pushed back to just outside the tile. Moving right with edge 37, the edge goes back
            // 6 to 31. Moving left with edge 37, it goes forward 11 to 48.
            xPos += (shift > 0 ? -(edge & 15) - 1 : 16 - (edge & 15)) << 8;
        }
        fillBox(1, boxC);
        shift = (yPos + dy >> 8) - feet;
        edge = boxC[1] + shift;
        yPos += dy;
        // Landing only when the feet cross into a new tile row with ground. Feet 30 moving 5 onto
        // ground row 2 set the feet to 31, the last pixel above it.
        if (shift > 0 && (feet + shift >> 4) > (feet >> 4) && groundIn(boxC[0] >> 4, feet + shift >> 4, boxC[2] >> 4)) {
            yPos = ((feet + shift >> 4 << 4) - 1) << 8;
            velY = 0;
        } else if (shift < 0 && solidIn(boxC[0] >> 4, edge >> 4, boxC[2] >> 4, edge >> 4)) {
            // The top is pushed down to the start of the next tile row.
            yPos += (16 - (edge & 15)) << 8;
            velY = 0;
        }
        // The contact flags are taken from the new position.
        applyPhysics();
    }

    /**
     * Contact with the tile map where the actor stands: floorHit (ground right below the feet),
     * ceilingHit, wallLeft/wallRight (solid beside the box), edgeStart/edgeEnd (ground below the
     * left/right edge), inHazard (tile 13 at or below the feet), inDeathZone (below the map);
     * for the player also hasSpikes (tile 18 below) and spikeY (the feet on it).
     */
    public void applyPhysics() {
        fillBox(1, boxC);
        int feet = yPos >> 8;
        int below = feet + 1 >> 4;
        // Standing means the feet on the last pixel of a row, as landing leaves them: feet 31, 47
        // and so on.
        boolean aligned = (feet + 1 & 15) == 0;
        floorHit = onGround = aligned && groundIn(boxC[0] >> 4, below, boxC[2] >> 4);
        edgeStart = aligned && groundIn(boxC[0] >> 4, below, boxC[0] >> 4);
        edgeEnd = aligned && groundIn(boxC[2] >> 4, below, boxC[2] >> 4);
        ceilingHit = solidIn(boxC[0] >> 4, boxC[1] - 1 >> 4, boxC[2] >> 4, boxC[1] - 1 >> 4);
        wallLeft = solidIn(boxC[0] - 1 >> 4, boxC[1] >> 4, boxC[0] - 1 >> 4, boxC[3] - 1 >> 4);
        wallRight = solidIn(boxC[2] + 1 >> 4, boxC[1] >> 4, boxC[2] + 1 >> 4, boxC[3] - 1 >> 4);
        // xPos >> 12 is the tile column of the feet's x: pixel >> 4.
        int column = xPos >> 12;
        inHazard = TileMap.level.getTile(column, below) == 13 || TileMap.level.getTile(column, feet >> 4) == 13;
        inDeathZone = feet >= TileMap.level.mapHeight;
        if (this == Game.player) {
            hasSpikes = aligned && TileMap.level.getTile(column, below) == 18;
            spikeY = feet;
        }
    }

    /** Hits of box (pixels, widened by margin) against solid tiles along each of its edges. */
    public void checkTerrain(short[] box, int direction, int margin) {
        int left = box[0] - margin >> 4;
        int top = box[1] - margin >> 4;
        int right = box[2] + margin >> 4;
        int bottom = box[3] + margin >> 4;
        ceilingHit = solidIn(left, top, right, top);
        floorHit = solidIn(left, bottom, right, bottom);
        wallLeft = solidIn(left, top, left, bottom);
        wallRight = solidIn(right, top, right, bottom);
    }

    /** Solid tiles: 10, and 15 outside the map. */
    public static boolean isSolidTile(int tile) {
        return tile == 10 || tile == 15;
    }

    private static boolean solidIn(int left, int top, int right, int bottom) {
        for (int row = top; row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                if (isSolidTile(TileMap.level.getTile(column, row))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean groundIn(int left, int row, int right) {
        for (int column = left; column <= right; column++) {
            int tile = TileMap.level.getTile(column, row);
            if (tile == 10 || tile == 17 || tile == 12 || tile == 8 || tile == 9) {
                return true;
            }
        }
        return false;
    }

    /** With nothing below, the actor starts to fall. */
    public void jump() {
        if (!floorHit && velY >= 0 && accelY == 0) {
            accelY = 256;
        }
    }

    /**
     * The actor's box in map pixels: 1 the body, 2 the attack box of the frame. Without an
     * animation it is the point at the feet.
     */
    public short[] fillBox(int type, short[] box) {
        int x = xPos >> 8;
        int y = yPos >> 8;
        int at = type == 2 ? 4 : 0;
        for (int i = 0; i < 4; i++) {
            // Even entries take x and odd ones y, so the box starts as the point (x, y, x, y). The
            // frame's offsets are then added, using 4..7 for the attack box.
            box[i] = (short) ((i & 1) == 0 ? x : y);
            if (animation != null && animation.actionId >= 0) {
                box[i] += animation.offsets[at + i];
            }
        }
        return box;
    }

    public boolean overlapsActor(GameActor other) {
        return ImageLoader.intersects(fillBox(1, tmpBox), other.fillBox(1, boxC));
    }

    /** This actor's attack box against the other's body. */
    public boolean overlapsActorFront(GameActor other) {
        return ImageLoader.intersects(fillBox(2, tmpBox), other.fillBox(1, boxC));
    }

    /** The other's body inside this actor's record box. */
    public boolean inRange(GameActor other) {
        return ImageLoader.intersects(copyBox(recordId, tmpBox), other.fillBox(1, boxC));
    }

    /** Bodies touching: 2 when this one comes down on the other's top, else 1; masked. */
    public int collideFlags(GameActor other, int mask) {
        if (!ImageLoader.intersects(fillBox(1, tmpBox), other.fillBox(1, boxC))) {
            return 0;
        }
        // From above: falling or still, with the bottom at most 8 pixels past the other's top. A
        // mask of 2 reports only such landings.
        return (velY >= 0 && tmpBox[3] - boxC[1] <= 8 ? 2 : 1) & mask;
    }

    public boolean checkContact(GameActor other) {
        return overlapsActor(other);
    }

    /** Pushed along by what it touches. */
    public void applyContact() {
        xPos += pendingX;
    }

    /** The attack of this frame reaches the player. */
    public void checkContact() {
        if (canAttackNow() && overlapsActorFront(Game.player) && Game.player.applyAttackHit(stats[4])) {
            Game.player.setFrame(0);
        }
    }

    /** The other is in front of this actor (or level with it). */
    public boolean isAheadOf(GameActor other) {
        // The same x counts as ahead.
        return (other.xPos - xPos) * getDirection() >= 0;
    }

    /**
     * The player within range pixels across: from the centre, or with reach from the front edge
     * of the body; the bodies must share some height.
     */
    public boolean isInAttackRange(short range, boolean reach) {
        fillBox(1, tmpBox);
        Game.player.fillBox(1, boxC);
        int from = reach ? (getDirection() > 0 ? tmpBox[2] : tmpBox[0]) : xPos >> 8;
        int distance = Math.abs((Game.player.xPos >> 8) - from);
        // Vertical overlap is inclusive: touching edges share height.
        return distance <= range && tmpBox[1] <= boxC[3] && boxC[1] <= tmpBox[3];
    }

    /** Event nibble of the frame showing (0 none; 11 launches a projectile). */
    public int getFrameHitType() {
        return animation.getValueLow(animation.actionId, animation.frame);
    }

    /** The frame showing carries an event and has just begun. */
    public boolean canAttackNow() {
        return animation != null && animation.tick == 0 && animation.hasEvent(animation.actionId, animation.frame);
    }

    /**
     * A hit of the given power: false while cooling down or dead. A creature may dodge it;
     * otherwise power less defence (at least 1) is taken and shown, and the hit flag is set. At
     * 0 the actor is defeated: the player gains its experience (stats[35]) and its loot drops.
     */
    public boolean applyAttackHit(int power) {
        if (cooldown > 0 || stats[0] <= 0) {
            return false;
        }
        // 1074790400 is 0x40100000: state marker plus 0x100000, hit taken.
        addFlags(1074790400);
        cooldown = 10;
        hurtTimer = 10;
        // A dodge still spends the cooldown and sets the hit flag, but takes no damage.
        if (dodgeChance > 0 && ImageLoader.chance(dodgeChance)) {
            dodged = true;
            return true;
        }
        // Power 12 against defence 5 takes 7. Power 3 against defence 5 still takes 1.
        int damage = power - stats[5] < 1 ? 1 : power - stats[5];
        stats[0] = stats[0] > damage ? stats[0] - damage : 0;
        fillBox(1, tmpBox);
        // DamageDigits draws at screen positions (Animation.paint)
        DamageDigits.spawn(0, damage, tmpBox[0] - Camera.x, tmpBox[1] - Camera.y, this == Game.player ? 1 : 0, 0);
        if (stats[0] <= 0) {
            defeated = true;
            // lootDone lets the experience and the loot come only once per actor.
            if (this != Game.player && !lootDone) {
                lootDone = true;
                Game.player.addExperience(stats[35]);
                // spawn returns null for a template of -1, so no loot drops then.
                GameActor loot = bonusSlots[0] > 0 ? spawn(getField(16433), xPos, yPos, false) : null;
                if (loot != null) {
                    loot.lootValue = bonusSlots[0];
                    loot.lootKind = 1; // the Entity kind of the drop: a material (Enemy.updateLoot)
                }
            }
        }
        return true;
    }

    /**
     * The attacker's blow on target: its attack power, doubled on a critical hit (stats[24] per
     * cent). True when critical.
     */
    public boolean prepareHit(GameActor target, GameActor attacker) {
        boolean critical = ImageLoader.chance(attacker.stats[24]);
        target.applyAttackHit(critical ? attacker.stats[4] * 2 : attacker.stats[4]);
        return critical;
    }

    /** After a strike: a defeated actor shows it at once. */
    public void onAttacked() {
        if (stats[0] <= 0) {
            addFlags(1074790400);
        }
    }

    /** Touching a harmful actor: knocked back without damage. */
    public void hurt() {
        if (cooldown <= 0) {
            addFlags(1074790400);
            cooldown = 10;
        }
    }

    public void onHitLanded() {
        stats[38]++;
    }

    /**
     * stats[19] level, stats[11] experience the next level needs, stats[35] experience. A level
     * gained on top of one spends that experience and raises life, magic, attack and defence.
     */
    public void levelUp(int level) {
        // Gains only when rising from a level above 0, and only one level's worth however far
        // level jumps. Setting the first level just sets it.
        if (stats[19] > 0 && level > stats[19]) {
            stats[35] -= stats[11];
            stats[1] += 30;
            stats[0] = stats[1];
            stats[3] += 10;
            stats[4] += 3;
            stats[5] += 1;
        }
        stats[19] = level;
        // 50 per level: level 4 needs 200.
        stats[11] = level * 50;
    }

    public boolean canLevelUp() {
        // Never true before the first levelUp, while stats[11] is 0.
        return stats[11] > 0 && stats[35] >= stats[11];
    }

    /** Life and magic back within their maxima. */
    public void refreshStats() {
        stats[0] = stats[0] > stats[1] ? stats[1] : stats[0];
        stats[2] = stats[2] > stats[3] ? stats[3] : stats[2];
    }

    public void moveTo(int x, int y) {
        xPos = x << 8;
        yPos = y << 8;
    }

    /** Stops all motion and the hold of the animation. */
    public void resetPose() {
        velX = velY = accelX = accelY = 0;
        if (animation != null) {
            animation.clearFlag(12);
        }
    }

    /** Plays emote n (an action of the animation set) during a dialog. */
    public void playEmote(int n) {
        setFrame(n);
    }

    /** The view follows the actor, centred a little above the feet. */
    public void updateCamera() {
        Camera.targetX = xPos >> 8;
        Camera.targetY = (yPos >> 8) - 32;
    }

    /** The body is outside the view widened by the margins. */
    public boolean isOffscreen(int marginX, int marginY) {
        fillBox(1, tmpBox);
        short[] view = Camera.viewBox;
        return tmpBox[2] < view[0] - marginX || tmpBox[0] > view[2] + marginX || tmpBox[3] < view[1] - marginY
                || tmpBox[1] > view[3] + marginY;
    }

    /** Plays this frame's step of the running cut-scene (see the class comment). */
    public void runScript() {
        short[] track = Anim.scriptData[Game.activeScript][scriptSlot];
        int step = Game.scriptStep;
        // A trailing incomplete entry is ignored.
        for (int i = 0; i + 4 < track.length; i += 5) {
            if (track[i] == step) {
                moveTo(track[i + 1], track[i + 2]);
                if (track[i + 3] >= 0 && track[i + 3] != frame) {
                    setFrame(track[i + 3]);
                }
                scriptFlag = track[i + 4];
            } else if (track[i] > step && i >= 5 && track[i - 5] < step) {
                int span = track[i] - track[i - 5];
                int done = step - track[i - 5];
                moveTo(track[i - 4] + (track[i + 1] - track[i - 4]) * done / span,
                        track[i - 3] + (track[i + 2] - track[i - 3]) * done / span);
            }
        }
        updateAnimation();
    }

    /** A message shown above the head for a second; color 0 white, else red. */
    public void addMessage(int type, String text, byte color) {
        messages.addElement(new Object[] { text, new Integer(color == 0 ? 0xffffff : 0xff0000) });
    }

    /** The oldest message at (x, y) on the screen. */
    public void drawStatus(Graphics g, int x, int y) {
        if (messages.isEmpty()) {
            return;
        }
        Object[] message = (Object[]) messages.elementAt(0);
        ImageLoader.drawText(g, (String) message[0], x, y - messageTime, Graphics.BOTTOM | Graphics.HCENTER,
                ((Integer) message[1]).intValue(), 0);
        // One pixel higher per draw. After 21 draws the message goes and the next one starts from
        // the bottom.
        if (++messageTime > 20) {
            messageTime = 0;
            messages.removeElementAt(0);
        }
    }

    /** Drawn by Game: blinks while flashTimer runs after a hit. */
    public void draw(Graphics g) {
        // Short-circuit: the timer counts down only while positive. Tested before the decrement,
        // the actor is hidden two draws out of four, e.g. at 5 and 4, shown at 7 and 6.
        if (flashTimer > 0 && flashTimer-- % 4 < 2) {
            return;
        }
        drawSprite(g);
    }

    public void drawSprite(Graphics g) {
        if (animation != null && animation.actionId >= 0 && frame >= 0) {
            updateAnim();
            animation.drawFrame(g, scratch);
        }
    }
}
