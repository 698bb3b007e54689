package limitfree;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.limitfreeplay.LimitFreePlayConfig;

/**
 * Limited-free play: whether the music service's stored limit-free config of a position is on, and
 * whether a song is offered under it. Nothing here grants it; the config and the song's flag come
 * from the service.
 */
public final class LimitFreeManager {

    private LimitFreeManager() {
    }

    /** The stored config of the position ("guess_like", or any other for the data area). */
    public static LimitFreePlayConfig getConfig(String position) {
        LimitFreePlayConfig config = LimitFreePlayConfig.Companion.createDefault();
        config.loadConfig(position);
        return config;
    }

    private static boolean isOn(String position) {
        LimitFreePlayConfig config = getConfig(position);
        return config.isEnableLimitFreePlay() && !config.isUnavailable();
    }

    public static boolean isEnabled() {
        return isOn(null);
    }

    public static boolean isDailyLimitFreeOn() {
        return isOn("gxh_mc");
    }

    public static boolean isGuessLikeLimitFreeOn() {
        return isOn("guess_like");
    }

    /** True when the service flagged the song limit-free and its position's config is on. */
    public static boolean isLimitFree(Music music) {
        return music != null && music.limitFreePlayFlag && isOn(music.getLimitPosition());
    }

    public static boolean isLimited(Music music) {
        return isLimitFree(music);
    }
}
