package tracking;

import java.util.HashMap;
import java.util.Map;

import stats.StatisticsReporter;

/**
 * Setting page reports: clicks and switch changes.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void report(String path, String action, Map<String, String> params) {
        StatisticsReporter.report(path, action, params);
    }

    public static void reportClick(String path, String action, Map<String, String> params) {
        StatisticsReporter.report(path, action == null ? "CLICK" : action, params);
    }

    /** A switch set on (2) or off (1); result tells a confirmed (1) from a cancelled (2) change. */
    public static void reportSwitch(String path, String elemId, String pageId, int onOff, int result) {
        Map<String, String> params = new HashMap<>();
        params.put("elem_id", elemId);
        params.put("page_id", pageId);
        params.put("switch", String.valueOf(onOff));
        params.put("result", String.valueOf(result));
        StatisticsReporter.report(path, "SWITCH", params);
    }
}
