package control;

import java.util.List;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.QualityUtils;

import common.MusicQualityUtils;

import logging.Logger;

/**
 * Pay-related answers about songs that the play state needs.
 */
public final class MusicPayUtils {
    private static final String TAG = "MusicPayUtils";

    private MusicPayUtils() {
    }

    /** A song that needs a membership in some quality or for download. */
    public static boolean isVipSong(Music music) {
        return music != null && music.isVipAny();
    }

    public static MusicQuality getDefaultQuality() {
        return MusicQualityUtils.getDefaultQuality();
    }

    public static int getPlayQuality(Music music, boolean checkRight, boolean checkResource) {
        return QualityUtils.getQualityIndex(music, checkRight, checkResource);
    }

    /** A local file, or a song whose files include a FLUENT one. */
    public static boolean hasFluentQuality(Music music) {
        if (music == null) {
            return false;
        }
        return (music.filePath != null && !music.filePath.isEmpty()) || music.getResource(MusicQuality.FLUENT) != null;
    }

    /** Logs each song that cannot be played free in the quality it is about to play in. */
    public static void checkMusicList(List<Music> musics) {
        if (musics == null) {
            return;
        }
        for (Music music : musics) {
            if (music == null) {
                continue;
            }
            MusicQuality quality = MusicQuality.values()[QualityUtils.getQualityIndex(music, false, true)];
            if (!music.canPlay(quality)) {
                Logger.info(TAG, "needs payment in " + quality + ": " + music.name + " " + music.getPayInfo());
            }
        }
    }
}
