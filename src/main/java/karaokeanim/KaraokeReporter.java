package karaokeanim;

import java.util.HashMap;
import java.util.Map;

import stats.StatisticsReporter;

/**
 * Reports the karaoke buttons and guides: which page and place were tapped, for which song, and
 * what came of it (opened, sent to VIP, sent to login).
 */
public final class KaraokeReporter {
    public static final KaraokeReporter INSTANCE = new KaraokeReporter();

    private KaraokeReporter() {
    }

    public String getPagePlaying() {
        return "playing";
    }

    public String getPageKaraokeIcon() {
        return "karaokeIcon";
    }

    public int getPosOpenButton() {
        return 1;
    }

    public int getPosKaraokeIcon() {
        return 2;
    }

    public int getPosGuide() {
        return 3;
    }

    public String getResultOpen() {
        return "open";
    }

    public String getResultVip() {
        return "vip";
    }

    public String getResultLogin() {
        return "login";
    }

    public static void report(String page, int pos, long artistId, long rid, boolean trial, String result) {
        Map<String, String> params = new HashMap<>();
        params.put("pos", String.valueOf(pos));
        params.put("artistId", String.valueOf(artistId));
        params.put("rid", String.valueOf(rid));
        params.put("trial", String.valueOf(trial));
        params.put("result", result);
        StatisticsReporter.reportEvent("karaoke/" + page, "CLICK", params);
    }

    /** A guide was shown: the big or the small panel, on the playing page or the player bar. */
    public static void reportGuideShow(boolean big, boolean playingPage) {
        Map<String, String> params = new HashMap<>();
        params.put("big", String.valueOf(big));
        params.put("playingPage", String.valueOf(playingPage));
        StatisticsReporter.reportEvent("karaoke/guide", "SHOW", params);
    }
}
