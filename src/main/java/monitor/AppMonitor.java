package monitor;

import android.os.SystemClock;
import android.util.Log;

/**
 * Notes how long the main screen lives: start when it is created, stop when it is destroyed.
 */
public class AppMonitor {

    public static final AppMonitor INSTANCE = new AppMonitor();

    private long startTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i("AppMonitor", "main screen lived " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }
}
