/*
 * Sends developer trace lines to logcat only, and nothing here writes to the file that Logger
 * keeps for upload. Each level has several names that do the same thing, so callers can use
 * whichever name they like.
 */
package logging;

import android.util.Log;

/**
 * Developer trace output: logcat only, never the log file that users upload.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so logcat always gets a
        // string.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The message is the throwable's own text, with its stack trace attached after it.
     */
    public static void printError(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
