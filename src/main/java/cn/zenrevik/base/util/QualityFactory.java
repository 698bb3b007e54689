package cn.zenrevik.base.util;

import account.PlayerManager;

import cn.zenrevik.base.bean.MusicQuality;

/**
 * Turns the numbers that stand for a quality (ordinals, bitrates, cache file formats) back into
 * MusicQuality values.
 */
public final class QualityFactory {

    private QualityFactory() {
    }

    /** The quality with this ordinal; AUTO when out of range. */
    public static MusicQuality fromIndex(int index) {
        MusicQuality[] values = MusicQuality.values();
        return index >= 0 && index < values.length ? values[index] : MusicQuality.AUTO;
    }

    public static MusicQuality fromValue(int value) {
        return fromIndex(value);
    }

    /**
     * A cached file's format is the ordinal of the quality it was stored in; null when it names
     * none, so the caller fetches the file again.
     */
    public static MusicQuality fromFormat(int format) {
        MusicQuality[] values = MusicQuality.values();
        return format > 0 && format < values.length ? values[format] : null;
    }

    /**
     * Maps a file's bitrate (kbps) to its quality: the special qualities by their exact bitrate,
     * the others by the highest nominal bitrate not above it. Null for 0 or less.
     */
    public static MusicQuality getQuality(int bitrate) {
        if (bitrate <= 0) {
            return null;
        }
        for (MusicQuality q : MusicQuality.values()) {
            if (q.ordinal() > MusicQuality.HIRES.ordinal() && q.getBitrate() == bitrate) {
                return q;
            }
        }
        MusicQuality result = MusicQuality.FLUENT;
        for (MusicQuality q : MusicQuality.values()) {
            if (q.ordinal() >= MusicQuality.FLUENT.ordinal() && q.ordinal() <= MusicQuality.HIRES.ordinal()
                    && q.getBitrate() <= bitrate) {
                result = q;
            }
        }
        return result;
    }

    public static MusicQuality getMusicQuality(int bitrate) {
        return getQuality(bitrate);
    }

    /** The ordinal of the quality the user chose to play in. */
    public static int getCurrentQuality() {
        return PlayerManager.getQualityManager().getCurrentQuality();
    }

    public static MusicQuality getUseQuality() {
        return fromIndex(getCurrentQuality());
    }
}
