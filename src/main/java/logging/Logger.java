/*
 * Writes the app's log lines to logcat at once and, after init, also queues them to be appended to
 * app.log. Many short methods differ only in level and name, and all of them go through print.
 * Lines logged before init reach only logcat.
 */
package logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's log. Every line goes to logcat; once init has named a log directory, lines are also
 * appended, on one background thread, to app.log there, which the feedback dialog packs and
 * uploads.
 */
public final class Logger {

    public static final Logger instance = new Logger();

    static final String FILE_NAME = "app.log";

    /**
     * Init sets this and print reads it from any thread, so volatile lets a new value be seen
     * without a lock.
     */
    private static volatile File logFile;

    /**
     * One thread does all the writes in the order they were queued, so lines stay in call order
     * and never cross each other.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();

    private Logger() {
    }

    /**
     * A null or empty path returns early. If the folder can't be made, logFile stays as it was,
     * which is null before any successful init.
     */
    public static void init(String logDir) {
        if (logDir == null || logDir.isEmpty()) {
            return;
        }
        File dir = new File(logDir);
        if (dir.isDirectory() || dir.mkdirs()) {
            logFile = new File(dir, FILE_NAME);
        }
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void trace(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable tr) {
        // The message is empty, so the text is a newline followed by the stack trace.
        print(Log.ERROR, tag, "", tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        String text = String.valueOf(msg);
        if (tr != null) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            text = text + '\n' + sw;
        }
        Log.println(priority, String.valueOf(tag), text);
        // Read once into a local so that the null check and the queued write use the same file,
        // even if init runs in between.
        final File file = logFile;
        if (file != null) {
            // The time is taken on the calling thread, so it is the time of the call, not of the
            // write. The letter is the priority minus VERBOSE; for example WARN (5) minus VERBOSE
            // (2) is 3, which gives 'W'.
            final String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + ' ' + "VDIWE".charAt(Math.max(0, priority - Log.VERBOSE)) + '/' + tag + ": " + text + '\n';
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    // The second argument opens the file to append. It is closed after each line,
                    // so a crash loses at most the lines still queued.
                    try (FileWriter out = new FileWriter(file, true)) {
                        out.write(line);
                    } catch (IOException e) {
                        // This failure goes straight to logcat and not back through print, so a
                        // file that can't be written never queues more writes.
                        Log.w("Logger", "cannot write " + file, e);
                    }
                }
            });
        }
    }
}
