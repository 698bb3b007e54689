/*
 * Turns one playback statistics report into a PLAY_STATISTICS log line, using a single shared
 * instance.
 */
package upload;

import stats.StatisticsHelper;

/**
 * Sends the playback statistics that the player reports through StatisticsListener.
 */
public final class UploadStatistics {

    public static final UploadStatistics INSTANCE = new UploadStatistics();

    private UploadStatistics() {
    }

    /**
     * The five values are appended in a fixed order: TYPE, OK, START, DUR, COUNT. success becomes
     * "1" or "0", and the numbers become their decimal strings.
     */
    public void report(int type, boolean success, long start, long duration, int count) {
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "TYPE", String.valueOf(type));
        StatisticsHelper.appendParam(sb, "OK", success ? "1" : "0");
        StatisticsHelper.appendParam(sb, "START", String.valueOf(start));
        StatisticsHelper.appendParam(sb, "DUR", String.valueOf(duration));
        StatisticsHelper.appendParam(sb, "COUNT", String.valueOf(count));
        StatisticsHelper.report("PLAY_STATISTICS", sb.toString());
    }
}
