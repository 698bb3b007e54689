/*
 * Installs one default uncaught-exception handler per process, after first sending the reports
 * that earlier runs left on disk. On a crash the handler builds a key/value report from the
 * thread, the error, the platform info and device details, writes it to its own file under the
 * app's files directory, then hands the crash to the handler that was set before. initialize is
 * synchronized and guarded by a flag, so later calls, or platform info that is not enabled, leave
 * handlers as they are.
 */
package app.valnonex;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import crash.CrashFilter;
import crashconfig.PlatformInfo;
import logging.Logger;
import stats.StatisticsHelper;
import stats.StatsCollector;

/**
 * Catches the crashes of a process. A crash is written to a file at once, since the process is
 * about to die, and then passed on to the handler that was there before; the next start sends the
 * files as "CRASH" reports and deletes them.
 */
public final class CrashReportInitializer {

    static final String DIR = "crash";
    static final String LOG_TYPE = "CRASH";

    /**
     * Set once under the class lock and never cleared, so handlers are never chained twice in one
     * process.
     */
    private static boolean installed;

    private CrashReportInitializer() {
    }

    public static synchronized void initialize(Context context, final String processName, final int type,
                                               InstallHelper helper) {
        // A null helper or null platform info does not turn reporting off; only info that reports
        // itself not enabled does.
        final PlatformInfo info = helper == null ? null : helper.getPlatformInfo();
        if (installed || (info != null && !info.isEnabled())) {
            return;
        }
        installed = true;
        // The handler keeps this context for the life of the process, so the application context
        // is used; the given one serves only when that is null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final File dir = new File(app.getFilesDir(), DIR);
        // Saved reports are sent before the new handler goes in, so a crash in this run is written
        // now and sent on a later start.
        sendSaved(dir);
        // Read before replacing it, so each crash still reaches whatever handler was set before,
        // such as the platform's default one.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    // Runs on the crashing thread, before the previous handler gets the crash.
                    save(dir, buildReport(app, processName, type, info, thread, error));
                } catch (Throwable ignored) {
                    // Reporting must never hide the crash itself.
                }
                // With no earlier handler the crash ends here with only the report written.
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    /**
     * Fields go in a fixed order; a null thread gives an empty THREAD, and PRODUCT, VERSION and
     * BUILD appear only when info is present. MSG is the error's toString, the class name followed
     * by any message.
     */
    static String buildReport(Context context, String processName, int type, PlatformInfo info, Thread thread,
                              Throwable error) {
        StringWriter stack = new StringWriter();
        error.printStackTrace(new PrintWriter(stack));
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "TYPE", String.valueOf(type));
        StatisticsHelper.appendParam(sb, "TIME", String.valueOf(System.currentTimeMillis()));
        StatisticsHelper.appendParam(sb, "PROCESS", processName);
        StatisticsHelper.appendParam(sb, "THREAD", thread == null ? "" : thread.getName());
        if (info != null) {
            StatisticsHelper.appendParam(sb, "PRODUCT", info.getProductName());
            StatisticsHelper.appendParam(sb, "VERSION", info.getVersionName());
            StatisticsHelper.appendParam(sb, "BUILD", info.getBuildDate());
        }
        StatisticsHelper.appendParam(sb, "DEVICE", CrashFilter.getDeviceId(context));
        StatisticsHelper.appendParam(sb, "CHANNEL", CrashFilter.getChannel(context));
        StatisticsHelper.appendParam(sb, "MSG", String.valueOf(error));
        StatisticsHelper.appendParam(sb, "STACK", stack.toString());
        return sb.toString();
    }

    private static void save(File dir, String report) throws IOException {
        // If the directory can neither be found nor made, the report is dropped without an error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void sendSaved(File dir) {
        // listFiles returns null when the directory does not exist yet, as on a first run, so
        // nothing is sent.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
                StatsCollector.add(LOG_TYPE, new String(data, StandardCharsets.UTF_8));
            } catch (IOException e) {
                Logger.warn("CrashReport", "cannot read " + file);
            }
            // A file is deleted even when reading it failed, so an unreadable file is not retried
            // on every start.
            if (!file.delete()) {
                Logger.warn("CrashReport", "cannot delete " + file);
            }
        }
    }
}
