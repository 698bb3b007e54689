package device;

import android.app.Application;
import android.util.Log;

/**
 * The first step of the application's start in each of its processes.
 */
public class ProcessInitializer {

    public static void init(Application application, String processName, boolean isMainProcess) {
        Log.i("ProcessInitializer", "start " + processName + (isMainProcess ? " (main)" : ""));
    }
}
