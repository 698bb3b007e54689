package cn.zenrevik.base.log;

import statistics.SuggestLogger;

/**
 * The search session that may turn a suggestion click into a play; reset ends it when the search
 * page closes.
 */
public final class SearchConvertLog {

    private static final SearchConvertLog INSTANCE = new SearchConvertLog();

    private SearchConvertLog() {
    }

    public static SearchConvertLog getInstance() {
        return INSTANCE;
    }

    public void reset() {
        SuggestLogger.setSuggestLog(null);
    }
}
