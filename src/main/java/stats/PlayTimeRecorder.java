package stats;

/**
 * When the play page last refreshed its progress (SystemClock.elapsedRealtime).
 */
public final class PlayTimeRecorder {
    private static volatile long lastUpdateTime;

    private PlayTimeRecorder() {
    }

    public static void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }
}
