package unnamed;

/**
 * Debug switches, off in the shipped game: check and log print only while enabled, and
 * traceKeys makes Game print each key press and release.
 */
public final class Debug {
    public static boolean enabled = false;
    public static boolean traceKeys = false;
    /** Actors on the active list, counted by spawnActor and deactivateActor. */
    public static int activeCount;

    /**
     * Only logs, never throws. The message string is built even while logging is off.
     */
    public static final void check(boolean condition, String message) {
        if (!condition) {
            log(message);
        }
    }

    public static final void log(String message) {
        if (enabled) {
            System.out.println(message);
        }
    }

    public static final void actorActivated() {
        activeCount++;
    }
}
