package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tip.VoiceTip;

/**
 * The voice tips played near the end of a trial, one per kind of trial. Tips belong to the
 * account they were configured for, so a new login drops them.
 */
public final class VoiceTipConfig {
    public static final String VIP_SONG = "vip_song";
    public static final String VINYL = "vinyl";
    public static final String HIRES = "hires";
    public static final String FLAC = "flac";
    public static final String PERFECT = "perfect";

    private static final VoiceTipConfig INSTANCE = new VoiceTipConfig();

    private final Map<String, VoiceTip> tips = new ConcurrentHashMap<>();

    private VoiceTipConfig() {
    }

    public static VoiceTipConfig getInstance() {
        return INSTANCE;
    }

    /** Tips are played only while some are configured. */
    public boolean isEnabled() {
        return !tips.isEmpty();
    }

    public boolean hasTip(String kind) {
        return tips.containsKey(kind);
    }

    public VoiceTip getTip(String kind) {
        return tips.get(kind);
    }

    /** Called on login and logout; reset drops the tips of the previous account. */
    public void reload(boolean reset) {
        if (reset) {
            tips.clear();
        }
    }
}
