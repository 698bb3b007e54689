package adtrack;

import app.data.AdInfo;

/**
 * Builds the report of an ad being shown (action 0) or tapped (action 1).
 */
public final class AdTracker {

    private AdTracker() {
    }

    public static String buildEvent(AdInfo adInfo, int action) {
        return (action == 1 ? "click" : "show") + "|url:" + (adInfo == null ? "" : adInfo.skipUrl);
    }

    public static String create(AdInfo adInfo, int action) {
        return buildEvent(adInfo, action);
    }

    public static String createTrackEvent(AdInfo adInfo, int action) {
        return buildEvent(adInfo, action);
    }

    public static String buildClickReport(AdInfo adInfo, int action) {
        return buildEvent(adInfo, action);
    }
}
