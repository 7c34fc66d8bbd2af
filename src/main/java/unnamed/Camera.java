package unnamed;

/**
 * The view onto the map, in map pixels. targetX, targetY is the point the view centres on
 * (set by the followed actor's updateCamera, by scripts and by moveTo); track moves the view
 * there, kept inside the map and, while locked, inside savedBox (left, top, right, bottom).
 * x, y is the drawing offset, which Menu's shake moves during a frame; viewX, viewY is the
 * view itself, and left (8.8 fixed point), centerX and viewBox follow it.
 */
public final class Camera {
    public static int x;
    public static int y;
    public static int viewX;
    public static int viewY;
    public static int left;
    public static int centerX;
    public static short[] viewBox = new short[4];
    public static int targetX;
    public static int targetY;
    public static boolean locked;
    public static short[] savedBox = new short[4];
    public static boolean pendingFlag;
    public static int pendingValue;
    /** The actor the view follows instead of the player, or null. */
    public static GameActor focus;

    public static final void setLocked(boolean lock) {
        locked = lock;
    }

    /** Centres the view on (cx, cy) at once. */
    public static final void moveTo(int cx, int cy) {
        targetX = cx;
        targetY = cy;
        track(false);
    }

    /**
     * Moves the view to the target: a quarter of the way per frame when smooth (the last 3
     * pixels at once), else at once.
     */
    public static final void track(boolean smooth) {
        // clamp tests the maximum first. On a map narrower or lower than the view, the minimum 0
        // wins.
        int toX = clamp(targetX - Layout.viewWidth / 2, 0, TileMap.level.mapWidth - Layout.viewWidth);
        int toY = clamp(targetY - Layout.viewHeight / 2, 0, TileMap.level.mapHeight - Layout.viewHeight);
        if (locked) {
            // Only the horizontal range is held to savedBox; entries 1 and 3 are not read here.
            toX = clamp(toX, savedBox[0], savedBox[2] - Layout.viewWidth);
        }
        // A quarter of the distance per frame: from 0 toward 20 gives 5. Under 4 pixels away the
        // division gives 0, and the view snaps to the target.
        if (smooth && (toX - viewX) / 4 != 0) {
            toX = viewX + (toX - viewX) / 4;
        }
        if (smooth && (toY - viewY) / 4 != 0) {
            toY = viewY + (toY - viewY) / 4;
        }
        // x, y follow the view again, which ends any shake offset from the frame before.
        viewX = x = toX;
        viewY = y = toY;
        // The view's left edge in 8.8 fixed point: pixel 10 gives 2560.
        left = viewX << 8;
        centerX = viewX + Layout.viewWidth / 2;
        viewBox[0] = (short) viewX;
        viewBox[1] = (short) viewY;
        viewBox[2] = (short) (viewX + Layout.viewWidth);
        viewBox[3] = (short) (viewY + Layout.viewHeight);
    }

    private static int clamp(int value, int min, int max) {
        if (value > max) {
            value = max;
        }
        return value < min ? min : value;
    }
}
