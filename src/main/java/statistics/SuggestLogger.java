package statistics;

import logging.SuggestLog;
import stats.StatisticsHelper;

/**
 * Holds the suggestion click of the current search and reports it when it is set.
 */
public final class SuggestLogger {

    private static SuggestLog current;

    private SuggestLogger() {
    }

    public static synchronized void setSuggestLog(SuggestLog log) {
        current = log;
        if (log != null) {
            StringBuilder sb = new StringBuilder();
            StatisticsHelper.appendParam(sb, "KEYWORD", log.keyword);
            StatisticsHelper.appendParam(sb, "POS", String.valueOf(log.position));
            StatisticsHelper.appendParam(sb, "TOTAL", String.valueOf(log.total));
            StatisticsHelper.report("SEARCH_SUGGEST", sb.toString());
        }
    }
}
