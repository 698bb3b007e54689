/*
 * Turns operation, exposure, page and music events into report lines built with
 * StatisticsHelper.appendParam and passes each, with its log type, to StatsCollector.add. Two
 * values are shared across calls: the current page path, which becomes an operation's PSRC when
 * none is given, and the page start time, which fills in the stay of a page leave logged without
 * one. Most public methods only forward to one of report, reportExposureEvent, pageIn,
 * sendPageLog, setCurrentPath, setPageStartTime, logMusicOperation or reportMusicBagLog.
 */
package stats;

import java.util.List;
import java.util.Map;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.sevicelevel.bean.PageLog;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.log.sevicelevel.bean.ServiceLevelLogBean;

/**
 * Builds the app's operation, exposure, page and music reports and hands them to StatsCollector.
 * The many names of each report are the names its callers use.
 */
public final class StatisticsReporter {

    /**
     * Log types handed to StatsCollector.add: operation events, exposures, song operations and
     * music bag events each go under their own.
     */
    static final String OPERATION = "OPERATION_STATISTICS";
    static final String EXPOSURE = "EXPOSURE_STATISTICS";
    static final String MUSIC_OPERATION = "MUSIC_OPERATION";
    static final String MUSIC_BAG = "MUSIC_BAG";

    /**
     * Volatile, so a value set on one thread is seen by reports made on another.
     */
    private static volatile String currentPath;
    /**
     * elapsedRealtime of the last page start, and 0 until one is set; sendPageLog reads it.
     */
    private static volatile long pageStartTime;

    private StatisticsReporter() {
    }

    // ---- operation events: where (path, else the current page), what (action), extra fields ----

    public static void report(String path, String action) {
        // Passing null params adds no extra fields.
        report(path, action, null);
    }

    public static void report(String path, String action, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // An empty or null path falls back to the current page; if that is null too, appendParam
        // still writes PSRC with an empty value.
        StatisticsHelper.appendParam(sb, "PSRC", path == null || path.isEmpty() ? currentPath : path);
        // An empty action is left out entirely rather than written as an empty ACT field.
        if (action != null && !action.isEmpty()) {
            StatisticsHelper.appendParam(sb, "ACT", action);
        }
        if (params != null) {
            // Extra fields follow PSRC and ACT in the map's iteration order; appendParam drops an
            // entry with a null or empty key and writes a null value as empty.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                StatisticsHelper.appendParam(sb, entry.getKey(), entry.getValue());
            }
        }
        // Every operation alias ends up under OPERATION.
        StatsCollector.add(OPERATION, sb.toString());
    }

    /**
     * This method and the ones down to reportPlayAction add nothing of their own: each forwards to
     * report, passing null when it takes no params.
     */
    public static void reportEvent(String path, String action) {
        report(path, action, null);
    }

    public static void reportEvent(String path, String action, Map<String, String> params) {
        report(path, action, params);
    }

    public static void sendEvent(String path, String action) {
        report(path, action, null);
    }

    public static void sendEvent(String path, String action, Map<String, String> params) {
        report(path, action, params);
    }

    public static void logEvent(String path, String action) {
        report(path, action, null);
    }

    public static void logEvent(String path, String action, Map<String, String> params) {
        report(path, action, params);
    }

    public static void logEventWithParams(String path, String action, Map<String, String> params) {
        report(path, action, params);
    }

    public static void sendEventLog(String path, String action, Map<String, String> params) {
        report(path, action, params);
    }

    public static void sendEventWithParams(String path, String action, Map<String, String> params) {
        report(path, action, params);
    }

    public static void logClick(String path, String action, Map<String, String> params) {
        report(path, action, params);
    }

    public static void sendClickLog(String path, String action) {
        report(path, action, null);
    }

    public static void reportSimpleEvent(String path, String action) {
        report(path, action, null);
    }

    public static void reportOperation(String path, String action) {
        report(path, action, null);
    }

    public static void reportPlayAction(String path, String action) {
        report(path, action, null);
    }

    // ---- exposure: items of a page that were shown ----

    public static void reportExposureEvent(String path, String eventName, String pageType, String ids, String names) {
        StringBuilder sb = new StringBuilder();
        // Unlike report, an empty path is not replaced by the current page, and every field is
        // written even when null, as an empty value.
        StatisticsHelper.appendParam(sb, "PSRC", path);
        StatisticsHelper.appendParam(sb, "EVENT_NAME", eventName);
        StatisticsHelper.appendParam(sb, "page_id", pageType);
        StatisticsHelper.appendParam(sb, "elem_id", ids);
        StatisticsHelper.appendParam(sb, "elem_name", names);
        StatsCollector.add(EXPOSURE, sb.toString());
    }

    public static void sendExposure(String path, String eventName, String pageType, String ids, String names) {
        reportExposureEvent(path, eventName, pageType, ids, names);
    }

    // ---- pages ----

    public static void pageIn(PageLog.LogType type, String pageName, String path, String schemeKey) {
        // An entry carries the wall-clock time of the call, not the elapsedRealtime used for
        // pageStartTime, and -1 as its duration because the stay is not known yet.
        sendLog(new PageLog(type, pageName, path, schemeKey, System.currentTimeMillis(), -1));
    }

    public static void logPageIn(PageLog.LogType type, String pageName, String path, String schemeKey) {
        pageIn(type, pageName, path, schemeKey);
    }

    public static void pageOut(PageLog.LogType type, String pageName, String path, long time, long duration,
                               String schemeKey) {
        // The caller supplies both time and duration; unlike sendPageLog, no stay is filled in
        // here.
        sendLog(new PageLog(type, pageName, path, schemeKey, time, duration));
    }

    /** A page log of one item; a leave with no stay (-1) is measured from the last page start. */
    public static void sendPageLog(PageLogExt.LogType type, String path, String pageType, String id, String name,
                                   long duration, String schemeKey) {
        long stay = duration;
        // Only a leave with a negative stay is filled in, and only once a start is set: a start at
        // 10000 and a leave at 25000 give 15000 ms. The start is not cleared, so a second leave
        // measures from the same point.
        if (type == PageLogExt.LogType.PageOut && stay < 0 && pageStartTime > 0) {
            stay = android.os.SystemClock.elapsedRealtime() - pageStartTime;
        }
        sendLog(new PageLogExt(type, path, pageType, id, name, stay, schemeKey));
    }

    public static void logPage(PageLogExt.LogType type, String path, String pageType, String id, String name,
                               long duration, String schemeKey) {
        sendPageLog(type, path, pageType, id, name, duration, schemeKey);
    }

    public static void reportPage(PageLogExt.LogType type, String path, String pageType, String id, String name,
                                  long duration, String schemeKey) {
        sendPageLog(type, path, pageType, id, name, duration, schemeKey);
    }

    public static void reportPageLog(PageLogExt.LogType type, String path, String pageType, String id, String name,
                                     long duration, String schemeKey) {
        sendPageLog(type, path, pageType, id, name, duration, schemeKey);
    }

    /** The page now shown; null when it is left. */
    public static void setCurrentPath(String path) {
        // report reads this whenever its path is empty; the aliases below all write this same
        // field.
        currentPath = path;
    }

    public static void setCurrentPage(String path) {
        setCurrentPath(path);
    }

    public static void setCurrentPagePath(String path) {
        setCurrentPath(path);
    }

    public static void setPagePath(String path) {
        setCurrentPath(path);
    }

    public static void setPageSource(String path) {
        setCurrentPath(path);
    }

    public static void setSourcePath(String path) {
        setCurrentPath(path);
    }

    /** elapsedRealtime when the current page was shown. */
    public static void setPageStartTime(long startTime) {
        // Must be on the elapsedRealtime clock, because sendPageLog subtracts it from that clock.
        pageStartTime = startTime;
    }

    public static void setPageInTime(long startTime) {
        setPageStartTime(startTime);
    }

    public static void setStartTime(long startTime) {
        setPageStartTime(startTime);
    }

    public static void recordStartTime(long startTime) {
        setPageStartTime(startTime);
    }

    // ---- music ----

    /** A like, add or remove of songs; a song's own psrc is its source. */
    public static void logMusicOperation(Enum<?> type, List<Music> musics, Object targetList, int position) {
        // A null or empty list reports nothing.
        if (musics == null || musics.isEmpty()) {
            return;
        }
        StringBuilder rids = new StringBuilder();
        for (Music music : musics) {
            if (music != null) {
                // Null songs are skipped, and a comma goes only between written ids, so [a, null,
                // b] gives "a,b".
                if (rids.length() > 0) {
                    rids.append(',');
                }
                rids.append(music.musicRid);
            }
        }
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "OPER", type == null ? null : type.name());
        StatisticsHelper.appendParam(sb, "RIDS", rids.toString());
        // COUNT is the list size with nulls included, so it can exceed the number of ids in RIDS.
        StatisticsHelper.appendParam(sb, "COUNT", String.valueOf(musics.size()));
        // Only the first song's psrc is used; a null first song leaves PSRC empty.
        StatisticsHelper.appendParam(sb, "PSRC", musics.get(0) == null ? null : musics.get(0).psrc);
        // A negative position leaves POS out.
        if (position >= 0) {
            StatisticsHelper.appendParam(sb, "POS", String.valueOf(position));
        }
        StatsCollector.add(MUSIC_OPERATION, sb.toString());
    }

    public static void reportOperation(Enum<?> type, Music music, Object targetList, int position) {
        if (music != null) {
            // A null song reports nothing; any other song is sent as a one-song list.
            logMusicOperation(type, java.util.Collections.singletonList(music), targetList, position);
        }
    }

    public static void reportMusicBagLog(Enum<?> type, String path, Music music) {
        StringBuilder sb = new StringBuilder();
        // A null type or a null music still produces a report, with TYPE empty or without RID and
        // NAME.
        StatisticsHelper.appendParam(sb, "TYPE", type == null ? null : type.name());
        StatisticsHelper.appendParam(sb, "PSRC", path);
        if (music != null) {
            StatisticsHelper.appendParam(sb, "RID", String.valueOf(music.musicRid));
            StatisticsHelper.appendParam(sb, "NAME", music.name);
        }
        StatsCollector.add(MUSIC_BAG, sb.toString());
    }

    public static void report(Enum<?> type, String path, Music music) {
        reportMusicBagLog(type, path, music);
    }

    public static void sendLog(ServiceLevelLogBean log) {
        if (log != null) {
            // The bean supplies its own log type and content; a null bean, or an empty log type,
            // sends nothing.
            StatsCollector.add(log.getLogType(), log.getContent());
        }
    }
}
