/*
 * Records named marks as milliseconds since StartupTracker.init, kept in the order each name was
 * first marked, with a repeated name keeping its latest time. On the first sendAppStartLog after
 * init, it reports one APP_START line: the start cost without the privacy dialog time, the dialog
 * time itself, then every mark.
 */
package startup;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

import stats.StatisticsHelper;

/**
 * Measures the app start from StartupTracker.init to the first page, with named marks on the way;
 * the time the privacy dialog waits for the user is not counted. The start is sent once.
 */
public final class StartupLog {

    public static final StartupLog INSTANCE = new StartupLog();

    private final Map<String, Long> marks = new LinkedHashMap<>();
    private long privacyShownAt;
    private long privacyWait;
    private boolean sent;

    private StartupLog() {
    }

    private long sinceStart() {
        long start = StartupTracker.getStartTime();
        // A mark made before init records 0, not a time measured from the uptime origin.
        return start == 0 ? 0 : SystemClock.elapsedRealtime() - start;
    }

    public synchronized void mark(String name) {
        marks.put(name, sinceStart());
    }

    public void onCreateStart() {
        mark("onCreateStart");
    }

    public void onInitStart() {
        mark("initStart");
    }

    public synchronized void onPrivacyShow() {
        privacyShownAt = SystemClock.elapsedRealtime();
    }

    public synchronized void onPrivacyDone() {
        // A done without a show, or a second done, adds nothing; zeroing lets a later show and
        // done pair add on top.
        if (privacyShownAt > 0) {
            privacyWait += SystemClock.elapsedRealtime() - privacyShownAt;
            privacyShownAt = 0;
        }
    }

    public synchronized void sendAppStartLog() {
        // Before init nothing is sent and sent stays false, so a later call can still report.
        if (sent || StartupTracker.getStartTime() == 0) {
            return;
        }
        sent = true;
        StringBuilder sb = new StringBuilder();
        // For example, 3000 ms since start with 1200 ms of dialog gives COST 1800.
        StatisticsHelper.appendParam(sb, "COST", String.valueOf(sinceStart() - privacyWait));
        StatisticsHelper.appendParam(sb, "PRIVACY_WAIT", String.valueOf(privacyWait));
        for (Map.Entry<String, Long> mark : marks.entrySet()) {
            StatisticsHelper.appendParam(sb, mark.getKey(), String.valueOf(mark.getValue()));
        }
        StatisticsHelper.report("APP_START", sb.toString());
    }
}
