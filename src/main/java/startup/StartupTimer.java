package startup;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times the application's start: each mark logs the time since start, and finish the total.
 */
public class StartupTimer {

    public static final StartupTimer INSTANCE = new StartupTimer();

    private static final String TAG = "StartupTimer";

    private long startTime = SystemClock.elapsedRealtime();

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void mark(String step) {
        Log.i(TAG, step + ": " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }

    public void finish() {
        mark("finish");
    }
}
