package logging;

import stats.StatsCollector;

/**
 * Sends a report whose content the caller has built; the flag is passed on as the "FLAG" field
 * when it is not 0.
 */
public final class StatLogger {

    private StatLogger() {
    }

    public static void logStat(String logType, String content, int flag) {
        StatsCollector.add(logType, flag == 0 ? content : content + "|FLAG:" + flag);
    }

    public static void send(String logType, String content, int flag) {
        logStat(logType, content, flag);
    }

    public static void log(String logType, String content, int flag) {
        logStat(logType, content, flag);
    }
}
