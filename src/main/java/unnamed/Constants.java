package unnamed;

/**
 * The player's states (PlayScene actionID, the row) mapped to actions of its animation set
 * (animation 0, the base form), one per column as PlayScene uses them; -1 marks a column no one
 * reads. Actions of that set: 0 stand, 1 hurt (knocked back), 2 walk, 3 walk stop (slide),
 * 4 change form (PlayScene.setWeapon), 5 death, 6 jump start, 7 jump up, 8 fall, 9 forward jump
 * up, 10 forward jump fall, 11 and 12 jump up (other two kinds), 13 air attack, 14 hurt in the
 * air, 15 guard, 16 guard recover, 17 guard strike, 18 landing, 19..27 the three combo chains of
 * three steps (PlayScene.actionTable), 28 hard landing, 29..31 combo finishers 1..3, 32 special
 * (key 9), 33 dart throw (key 0), 34 detox, 35 high jump charge, 36 high jump rise, 37 high
 * jump fall.
 */
public interface Constants {
    /**
     * Row index is the player's actionID; an empty row has no action. Example: actionIds[3][9] is
     * 29, the first combo finisher. Row 6, columns 7 and 8 hold -1.
     */
    int[][] actionIds = new int[][] {
        { 0 }, {}, { 2, 3 },
        { 19, 20, 21, 22, 23, 24, 25, 26, 27, 29, 30, 31, 32, 33 },
        { 5 }, { 1 },
        { 6, 7, 8, 9, 10, 11, 12, -1, -1, 13, 14 },
        {}, {}, { 15, 16, 17 }, { 18, 28 },
        {}, {}, {}, {}, { 34 }, {}, {}, {}, {},
        { 35, 36, 37 }
    };
}
