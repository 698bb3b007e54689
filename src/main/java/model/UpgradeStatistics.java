/*
 * Builds a parameter string with StatisticsHelper.appendParam and reports it under log type
 * UPGRADE. Every report starts with EVENT and adds DETAIL only when it is non-null; logStateEvent
 * appends STATE last.
 */
package model;

import stats.StatisticsHelper;

/**
 * Reports of the app upgrade flow: page and button events, and download states.
 */
public final class UpgradeStatistics {

    static final String LOG_TYPE = "UPGRADE";

    private UpgradeStatistics() {
    }

    public static void logEvent(String event) {
        // Same report as the two-argument form, with no DETAIL parameter.
        logEvent(event, null);
    }

    public static void logEvent(String event, String detail) {
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "EVENT", event);
        if (detail != null) {
            StatisticsHelper.appendParam(sb, "DETAIL", detail);
        }
        StatisticsHelper.report(LOG_TYPE, sb.toString());
    }

    public static void logStateEvent(String event, String detail, String state) {
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "EVENT", event);
        if (detail != null) {
            StatisticsHelper.appendParam(sb, "DETAIL", detail);
        }
        // STATE is appended without a null check, unlike DETAIL.
        StatisticsHelper.appendParam(sb, "STATE", state);
        StatisticsHelper.report(LOG_TYPE, sb.toString());
    }
}
