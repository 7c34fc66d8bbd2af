package unnamed;

import java.io.DataInputStream;

/**
 * The map's events and the game's variables. An event is an area of the map (eventAreas) with a
 * list of commands (eventCommands). Scene 4 calls tick after each frame: when the player stands in
 * an area whose trigger and condition hold, the event starts in scene 16, where tick runs its
 * commands.
 * Commands that open another scene (dialog 15, choice 18, quest board 14, camera pan 17,
 * cut-scene 19) advance first, and the scene returns to 16 to go on; at the end of the list the
 * game returns to scene 4.
 *
 * Variables: states (kinds[i] == 2 marks a state cleared on every map entry; states[7] == 4 fades
 * the screen until Game sets 5; states[8] == 1 restarts track 6 after a pause) and counters
 * (counters[5] time limit, [7] powers granted: 1 the changed form, 2 also the high jump, [9] forge
 * opened: 1 advanced mode, 2 normal, [11] tutorial step, see PlayScene.handleTutorialStep).
 * battleData is their copy in the "RAII" record.
 *
 * A condition or SET names a variable as (kind, index): kind 0 states[index], 1 counters[index],
 * 2 Anim.choiceResults[index] (read only), 3 the status of quest index (0, 1, 99 goal met, 100).
 *
 * Commands: an op short, then its arguments (shorts); positions count shorts in the list.
 * 0 END | 1 SET kind index value | 2 IF kind index value target: go on when equal, else continue
 * at position target | 3 DIALOG type speakerActorId side portraitAction textIndex (Game.initDialog)
 * | 4 CHOICE slot (Anim.choice*, result in Anim.choiceResults[slot]) | 5 QUEST chapter (1-based)
 * | 6 CAMERA x y (pixels: the view centre pans there) | 7 SCRIPT actorId wait (the cut-scene
 * whose actor list holds actorId, led by it; wait 1 plays it in scene 19, 0 in play, where the
 * left soft key may skip it) | 8 MAP map x y facing toPlay (Game.beginTransition; x, y pixels)
 * | 9 SAVE ("RAII" and "RZWW") | 10 TIMER seconds (count down at the top right; 0 hides it)
 * | 11 ALERT textIndex (waits for a key) | 12 FADE (waits until faded) | 13 ENDING (scene 6)
 */
public final class Battle {
    public static int[] states;
    public static byte[] kinds;
    public static int[] counters;
    /**
     * Layout: states first, then counters right after, as save writes them and loadScene copies
     * them back.
     */
    public static int[] battleData;
    /** Per event: trigger (0 on touch, 1 on FIRE), left, top, right, bottom (pixels), condition
     *  kind (-1 none), index, value. */
    public static short[][] eventAreas;
    /** Per event: its commands. */
    public static short[][] eventCommands;
    public static String[] dialogTexts;
    public static short[][] dialogSigns;
    /** Set while a waiting command (FADE) has started; leaving scene 16 clears it. */
    public static boolean fading;
    public static int roundTimer;
    public static int turnTimer;
    public static GameActor currentEnemy;
    /**
     * -1 while no event runs. pc is the position of the next command in eventCommands[event].
     */
    private static int event = -1;
    private static int pc;

    /**
     * /bin/ev.bin: short stateCount, stateCount bytes (kinds), short counterCount, the quest table
     * as RecipeTable.loadTable reads it, byte chapterCount, then per chapter a short count and
     * that many shorts (quest ids).
     */
    public static final void reset() {
        try {
            DataInputStream in = ImageLoader.openStream("ev.bin");
            int count = in.readShort();
            states = new int[count];
            kinds = new byte[count];
            // Reads exactly count bytes, one kind per state.
            in.readFully(kinds);
            counters = new int[in.readShort()];
            RecipeTable.loadTable(in);
            // The chapter count is a signed byte, so at most 127 chapters.
            Chapter.chapters = new Chapter[in.readByte()];
            for (int i = 0; i < Chapter.chapters.length; i++) {
                Chapter.chapters[i] = new Chapter();
                Chapter.chapters[i].questIds = readShorts(in);
                Chapter.chapters[i].questCount = Chapter.chapters[i].questIds.length;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /bin/ev<map>.bin: short textCount, per text a UTF string and its signs (short count, then
     * that many shorts: triples of character index, sign type, argument, see Game.drawDialogText);
     * short eventCount, per event its area (short count 8, then the 8 shorts of eventAreas) and its
     * commands (short count, then that many shorts). A new game clears counters, a continued one
     * takes states and counters back from battleData.
     */
    public static final void loadScene(int map) {
        // A running event is dropped, so a MAP command does not go on in the new map.
        event = -1;
        // Slot 0 (new game) zeroes counters and keeps states. Slot 1 copies both back from
        // battleData, which then must hold states.length + counters.length ints. Any other slot
        // keeps both as they are.
        if (Game.saveSlot == 0) {
            counters = new int[counters.length];
        } else if (Game.saveSlot == 1) {
            System.arraycopy(battleData, 0, states, 0, states.length);
            System.arraycopy(battleData, states.length, counters, 0, counters.length);
        }
        try {
            DataInputStream in = ImageLoader.openStream("ev" + map + ".bin");
            int count = in.readShort();
            dialogTexts = new String[count];
            dialogSigns = new short[count][];
            for (int i = 0; i < count; i++) {
                dialogTexts[i] = in.readUTF();
                dialogSigns[i] = readShorts(in);
            }
            count = in.readShort();
            eventAreas = new short[count][];
            eventCommands = new short[count][];
            for (int i = 0; i < count; i++) {
                eventAreas[i] = readShorts(in);
                eventCommands[i] = readShorts(in);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short[] readShorts(DataInputStream in) throws Exception {
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /**
     * Any kind other than 0, 1 or 2 reads a quest status.
     */
    private static int value(int kind, int index) {
        if (kind == 0) {
            return states[index];
        } else if (kind == 1) {
            return counters[index];
        } else if (kind == 2) {
            return Anim.choiceResults[index];
        }
        return RecipeTable.recipeTable[index].status;
    }

    /**
     * The first event whose area holds the player, whose trigger fires and whose condition holds,
     * or -1.
     */
    private static int findEvent() {
        // Player position from 8.8 fixed point to whole pixels, the unit of the areas.
        int x = Game.player.xPos >> 8;
        int y = Game.player.yPos >> 8;
        for (int i = 0; i < eventAreas.length; i++) {
            short[] area = eventAreas[i];
            // Right and bottom are exclusive. Any nonzero trigger needs the FIRE key, and a
            // negative condition kind means no condition. Areas are tried in file order, so an
            // earlier event wins.
            if (x >= area[1] && y >= area[2] && x < area[3] && y < area[4]
                    && (area[0] == 0 || InputState.pressed(16384))
                    && (area[5] < 0 || value(area[5], area[6]) == area[7])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Outside scene 16 this only looks for an event, and starts one only from scene 4. Entering
     * scene 16 with no event running picks the current match. With no match, the loop below sends
     * the game back to scene 4.
     */
    public static final void tick() {
        if (event < 0) {
            int found = findEvent();
            if (Game.currentScene != 16) {
                if (found >= 0 && Game.currentScene == 4) {
                    event = found;
                    pc = 0;
                    Game.switchScene(16);
                }
                return;
            }
            event = found;
            pc = 0;
        }
        // Commands run until one leaves scene 16 or returns. The next tick in scene 16 goes on
        // from pc.
        while (Game.currentScene == 16) {
            if (event < 0 || pc >= eventCommands[event].length) {
                event = -1;
                Game.switchScene(4);
                return;
            }
            short[] c = eventCommands[event];
            switch (c[pc]) {
                case 0:
                    // Jumping pc to the end lets the next pass end the event and return to scene
                    // 4.
                    pc = c.length;
                    break;
                case 1:
                    // Kind 2 is read only: a SET naming it, or any other kind without a branch,
                    // just moves past its 4 shorts.
                    if (c[pc + 1] == 0) {
                        states[c[pc + 2]] = c[pc + 3];
                    } else if (c[pc + 1] == 1) {
                        counters[c[pc + 2]] = c[pc + 3];
                    } else if (c[pc + 1] == 3) {
                        RecipeTable.recipeTable[c[pc + 2]].status = c[pc + 3];
                    }
                    pc += 4;
                    break;
                case 2:
                    // Equal: skip the op and its 4 arguments (IF at 10 goes on at 15). Otherwise
                    // jump to the absolute position target.
                    pc = value(c[pc + 1], c[pc + 2]) == c[pc + 3] ? pc + 5 : c[pc + 4];
                    break;
                case 3:
                    Game.dialogType = c[pc + 1];
                    Game.dialogId = c[pc + 2];
                    Game.dialogSide = c[pc + 3];
                    Game.dialogTarget = c[pc + 4];
                    Game.dialogIndex = c[pc + 5];
                    pc += 6;
                    // pc is advanced before the switch, so returning to scene 16 runs the command
                    // after the dialog.
                    Game.switchScene(15);
                    break;
                case 4:
                    Game.choiceSlot = (byte) c[pc + 1];
                    pc += 2;
                    Game.switchScene(18);
                    break;
                case 5:
                    Game.questIndex = c[pc + 1];
                    pc += 2;
                    Game.switchScene(14);
                    break;
                case 6:
                    // Pixels to 8.8 fixed point.
                    Game.targetX = c[pc + 1] << 8;
                    Game.targetY = c[pc + 2] << 8;
                    pc += 3;
                    Game.switchScene(17);
                    break;
                case 7:
                    Game.scriptIndex = c[pc + 1];
                    Game.scriptActor = Game.getActor(c[pc + 1]);
                    Game.activeScript = Game.findScriptOf(c[pc + 1]);
                    pc += 3;
                    // After the advance, c[pc - 1] is the wait argument. With 0 the scene stays 16
                    // and the next command runs in the same frame.
                    if (c[pc - 1] != 0) {
                        Game.switchScene(19);
                    }
                    break;
                case 8:
                    Game.beginTransition(c[pc + 1], c[pc + 2], c[pc + 3], c[pc + 4], c[pc + 5] != 0);
                    // pc is not advanced. loadScene later sets event back to -1.
                    return;
                case 9:
                    save();
                    pc++;
                    break;
                case 10:
                    // Seconds to milliseconds: TIMER 90 gives 90000. The count stays stopped until
                    // timeRunning is set.
                    Game.playTime = c[pc + 1] * 1000;
                    Game.showingTime = c[pc + 1] > 0;
                    Game.timeRunning = false;
                    pc += 2;
                    break;
                case 11:
                    Game.alertText = dialogTexts[c[pc + 1]];
                    Game.alertShown = true;
                    pc += 2;
                    // pc already points past the alert, so the next tick in scene 16 goes on after
                    // it.
                    return;
                case 12:
                    // fading makes states[7] be set to 4 only once. Later ticks return until
                    // something else changes states[7]; only then is pc advanced.
                    if (!fading) {
                        states[7] = 4;
                        fading = true;
                    }
                    if (states[7] == 4) {
                        return;
                    }
                    fading = false;
                    pc++;
                    break;
                case 13:
                    // Neither pc nor event changes here.
                    Game.switchScene(6);
                    return;
            }
        }
    }

    /**
     * The save point keeps the player's position (PlayScene.savedX/savedY, in the "RAII" record)
     * and the live actors' states, then writes both records.
     */
    private static void save() {
        // A new array on every save: states, then counters.
        battleData = new int[states.length + counters.length];
        System.arraycopy(states, 0, battleData, 0, states.length);
        System.arraycopy(counters, 0, battleData, states.length, counters.length);
        PlayScene.savedX = Game.player.xPos;
        PlayScene.savedY = Game.player.yPos;
        Game.collectActorStates();
        Game.saveActors(Game.sceneIndex);
        // Written after battleData, the saved position and the actor states are filled, so the
        // records hold this moment.
        RmsStore.save("RAII", 1);
        RmsStore.save("RZWW", 1);
    }

    /** The speaker of a dialog: the active actor with that id, or null. */
    public static final GameActor findSpeaker(int actorId) {
        // actorId must be below the map's actor count. A negative slot means the actor is not
        // active.
        if (actorId < 0 || Game.actorSlots[actorId] < 0) {
            return null;
        }
        return Game.actors[Game.actorSlots[actorId]];
    }

    /**
     * Gives the player a handed-in quest's rewards: reward types are indices into the player's
     * stats (1 max life, 3 max magic, 4 attack, 5 defence, 14 gold, 19 level, 35 experience),
     * then itemCount items and equipCount pieces of equipment.
     */
    public static final void applyReward(int questId) {
        RecipeTable quest = RecipeTable.recipeTable[questId];
        // -32768 (Short.MIN_VALUE) marks an absent reward. The same holds for itemId and equipId
        // below.
        if (quest.rewardType1 != -32768) {
            Game.player.stats[quest.rewardType1] += quest.rewardValue1;
        }
        if (quest.rewardType2 != -32768) {
            Game.player.stats[quest.rewardType2] += quest.rewardValue2;
        }
        // With no item id the loop runs zero times, whatever itemCount holds.
        for (int i = 0; quest.itemId != -32768 && i < quest.itemCount; i++) {
            Game.player.addItem(Entity.create(1, quest.itemId));
        }
        for (int i = 0; quest.equipId != -32768 && i < quest.equipCount; i++) {
            Game.player.addEquipment(Entity.create(0, quest.equipId));
        }
    }

    /** The ids of the accepted quests not yet handed in (status 1 or 99), for the quest log. */
    public static final int[] questIds() {
        // First pass counts and second pass fills, so the array is exactly sized. Null table
        // entries are skipped.
        int count = 0;
        for (int i = 0; i < RecipeTable.recipeTable.length; i++) {
            if (RecipeTable.recipeTable[i] != null
                    && (RecipeTable.recipeTable[i].status == 1 || RecipeTable.recipeTable[i].status == 99)) {
                count++;
            }
        }
        int[] ids = new int[count];
        count = 0;
        for (int i = 0; i < RecipeTable.recipeTable.length; i++) {
            if (RecipeTable.recipeTable[i] != null
                    && (RecipeTable.recipeTable[i].status == 1 || RecipeTable.recipeTable[i].status == 99)) {
                ids[count++] = i;
            }
        }
        return ids;
    }

    /** One frame of a battle round; false once the round is over. */
    public static final boolean stepRound() {
        // Pre-decrement: with roundTimer 3 this gives true, true, then false. Further calls stay
        // false as the timer goes negative.
        return --roundTimer > 0;
    }

    /** One frame of a battle turn; false once the turn is over. */
    public static final boolean stepTurn() {
        return --turnTimer > 0;
    }
}
