package arguments;

import android.os.Bundle;
import android.util.Log;

/** Logs the arguments a page was opened with, to trace how it was reached. */
public final class ArgumentsHelper {

    private static final String TAG = "PageArguments";

    private ArgumentsHelper() {
    }

    public static void inspect(Bundle arguments) {
        if (arguments == null) {
            Log.d(TAG, "no arguments");
            return;
        }
        for (String key : arguments.keySet()) {
            Log.d(TAG, key + "=" + arguments.get(key));
        }
    }
}
