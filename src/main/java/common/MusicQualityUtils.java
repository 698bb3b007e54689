package common;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;

/**
 * The free default quality, and whether a song plays in a free quality.
 */
public final class MusicQualityUtils {

    private MusicQualityUtils() {
    }

    /** The quality that every account may play in. */
    public static MusicQuality getDefaultQuality() {
        return MusicQuality.FLUENT;
    }

    /** The song's current play quality needs no payment. */
    public static boolean isFreeQuality(Music music) {
        return music != null && music.canPlay(music.getCurPlayQuality());
    }
}
