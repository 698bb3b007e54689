package cn.zenrevik.base.util;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import prefs.PreferenceStore;

/**
 * Which quality a song plays in, and how qualities are named and shown.
 */
public final class QualityUtils {

    private QualityUtils() {
    }

    /**
     * The ordinal of the quality the song plays in: the user's quality, bounded by the song's own
     * limit; then, if asked, stepped down to a quality the song has a file for (checkResource) and
     * that it may be played in without payment (checkRight). Never below FLUENT.
     */
    public static int getQualityIndex(Music music, boolean checkRight, boolean checkResource) {
        int quality = QualityFactory.getCurrentQuality();
        if (quality < MusicQuality.FLUENT.ordinal()) {
            quality = MusicQuality.FLUENT.ordinal();
        }
        if (music == null) {
            return quality;
        }
        MusicQuality limit = music.getLimitQuality();
        if (limit != null && limit != MusicQuality.AUTO) {
            switch (music.getLimitQualityMode()) {
                case DOWN_COMPATIBLE:
                    quality = Math.min(quality, limit.ordinal());
                    break;
                case EXACT:
                    quality = limit.ordinal();
                    break;
                default:
                    quality = Math.max(quality, limit.ordinal());
                    break;
            }
        }
        boolean knowsResources = music.getBestResource() != null;
        while (quality > MusicQuality.FLUENT.ordinal()) {
            MusicQuality q = MusicQuality.values()[quality];
            boolean missing = checkResource && knowsResources && music.getResource(q) == null;
            boolean paid = checkRight && !music.canPlay(q);
            if (!missing && !paid) {
                break;
            }
            // The special qualities fall back to HIRES, the others to the next lower one.
            quality = quality > MusicQuality.HIRES.ordinal() ? MusicQuality.HIRES.ordinal() : quality - 1;
        }
        return quality;
    }

    /** "code.bitrate.format.size" of a resource, as resource strings write it. */
    public static String describe(NetResource resource) {
        if (resource == null) {
            return "null";
        }
        return MusicQuality.toName(resource.quality) + "." + resource.bitrate + "."
                + (resource.format == null ? "" : resource.format.getCode()) + "." + resource.size;
    }

    public static String getQualityName(MusicQuality quality) {
        return quality == null ? "" : quality.getDisplayName();
    }

    /** Qualities above HIGHQUALITY are member qualities and carry the member icon. */
    public static boolean hasQualityIcon(MusicQuality quality) {
        return quality != null && quality.ordinal() > MusicQuality.HIGHQUALITY.ordinal();
    }

    /** A song that is being played as a time-limited trial. */
    public static boolean isTryListenMusic(Music music) {
        return music != null && music.trialFlag;
    }

    /** Quality can be chosen while a song, not a book or a station, is playing. */
    public static boolean canSelectQuality() {
        return PlayerStateManager.getInstance().getPlayerState().getRepeatMode() == 1;
    }

    /**
     * The galaxy effect is in use when one is chosen and the current quality allows effects; the
     * immersive and Dolby qualities turn effects off.
     */
    public static boolean isGalaxyEffectOn() {
        if (TextUtils.isEmpty(PreferenceStore.getString("appconfig", "key_galaxy_effect_name", null))) {
            return false;
        }
        int quality = QualityFactory.getCurrentQuality();
        return quality != MusicQuality.ZPGA501.ordinal() && quality != MusicQuality.ZPLY.ordinal()
                && quality != MusicQuality.DB.ordinal();
    }
}
