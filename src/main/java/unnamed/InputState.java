package unnamed;

/**
 * The key state of the frame cycle. Game.keyPressed and keyReleased keep keyState (the keys now
 * down) and call apply; Game.run calls poll once per frame before painting, so pressed() is true
 * for the frame after a key went down, and held() while it is down.
 *
 * Bit masks: 1 up (2), 2 down (8), 4 left (4), 8 right (6), 16 key 0 (dart), 32 key 1, 64 key 3,
 * 256 key 7 (leave the changed form), 512 key 9 (special), 1024 key * (quests), 2048 key #
 * (high jump), 4096 left soft key, 8192 right soft key, 16384 FIRE (5).
 */
public final class InputState {
    public static int keyState;
    /** keyState as last applied. */
    private static int down;
    /** Keys gone down since the last poll. */
    private static int newKeys;
    /** Keys gone down before this frame. */
    private static int pressedKeys;

    /**
     * MIDP key codes: '0'..'9' are 48..57, '*' 42, '#' 35; the arrows, FIRE and the soft keys are
     * -1 up, -2 down, -3 left, -4 right, -5 FIRE, -6 left soft, -7 right soft. Other keys give 0.
     */
    public static final int translate(int keyCode) {
        // Digit keys 2, 8, 4, 6 and 5 give the same bits as the arrows and FIRE, so code testing a
        // mask cannot tell them apart. No key gives 128.
        switch (keyCode) {
            case -1:
            case 50:
                return 1;
            case -2:
            case 56:
                return 2;
            case -3:
            case 52:
                return 4;
            case -4:
            case 54:
                return 8;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 64;
            case 55:
                return 256;
            case 57:
                return 512;
            case 42:
                return 1024;
            case 35:
                return 2048;
            case -6:
                return 4096;
            case -7:
                return 8192;
            case -5:
            case 53:
                return 16384;
            default:
                return 0;
        }
    }

    public static final void apply(int state) {
        // A key that goes down and up again between two polls still counts as pressed, since only
        // poll clears newKeys. Keys already down add nothing.
        newKeys |= state & ~down;
        down = state;
    }

    public static final void poll() {
        // Each press shows in pressedKeys for exactly one frame; presses after this line wait for
        // the next poll.
        pressedKeys = newKeys;
        newKeys = 0;
    }

    /** True when a key of mask went down since the last frame. */
    public static final boolean pressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static final boolean held(int mask) {
        // Reads down, so it changes only when apply runs, not when keyState alone is written.
        return (down & mask) != 0;
    }

    public static final boolean anyPressed() {
        return pressedKeys != 0;
    }

    /** Forgets every key, also those still down, until they are pressed again. */
    public static final void reset() {
        keyState = 0;
        down = 0;
        newKeys = 0;
        pressedKeys = 0;
    }
}
