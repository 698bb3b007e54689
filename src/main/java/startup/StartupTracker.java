package startup;

import android.os.SystemClock;

/**
 * Remembers when the app process began to start, the origin of the start-up times.
 */
public final class StartupTracker {

    private static long startTime;

    private StartupTracker() {
    }

    public static void init() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** elapsedRealtime of init, or 0 before it. */
    public static long getStartTime() {
        return startTime;
    }
}
