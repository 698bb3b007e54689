package cn.zenrevik.base.util;

import android.text.TextUtils;

import java.util.Map;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.bean.PlayContent;

/**
 * Pay and state rules of a song.
 *
 * A song's pay strings ("playPay", "downloadPay" and their overseas variants) hold one flag per
 * quality; the song's pay tag index maps a quality code to the position of its flag. A '0' flag
 * means that quality is free. A song with pay flag 0, or one that is a local file, is free in
 * every quality.
 */
public final class MusicStateUtils {

    private MusicStateUtils() {
    }

    /** Bit {@code index} of {@code value}, 0 or 1. */
    public static int getBit(int value, int index) {
        return (value >> index) & 1;
    }

    public static boolean canPlay(Music music, MusicQuality quality) {
        return isFree(music, music.playPay, quality);
    }

    /** Same rule on a restricted (overseas) device, where the overseas pay strings apply. */
    public static boolean canPlayRestricted(Music music, MusicQuality quality) {
        return isFree(music, music.overseasPlayPay, quality);
    }

    public static boolean canDownload(Music music, MusicQuality quality) {
        return isFree(music, music.downloadPay, quality);
    }

    public static boolean canDownloadRestricted(Music music, MusicQuality quality) {
        return isFree(music, music.overseasDownloadPay, quality);
    }

    /** A song that streams free while its download is paid: the song's "fpay" flag (ignoreFlag). */
    public static boolean isFreeStreamable(Music music) {
        return music.ignoreFlag;
    }

    /** A song withdrawn for copyright: it plays only by the sign of its cloud-drive copy. */
    public static boolean isCollected(Music music) {
        return ContentConverter.isNoCopyright(music);
    }

    /** The ordinal of the quality the song plays in, with rights and files checked. */
    public static int getQualityIndex(Music music) {
        return QualityUtils.getQualityIndex(music, true, true);
    }

    /** One line on the song's pay data, kept with the song for the logs. */
    public static String buildPayInfo(Music music) {
        return "rid:" + music.musicRid + ",payFlag:" + music.getPayFlag() + ",payVersion:" + music.payVersion
                + ",playPay:" + StringUtils.nullToEmpty(music.playPay)
                + ",downloadPay:" + StringUtils.nullToEmpty(music.downloadPay);
    }

    /** The play content that stands for a song (content type 1). */
    public static PlayContent toPlayContent(Music music) {
        PlayContent content = new PlayContent();
        content.contentType = 1;
        content.id = music == null ? 0 : music.musicRid;
        content.music = music;
        return content;
    }

    private static boolean isFree(Music music, String payFlags, MusicQuality quality) {
        if (music == null || quality == null) {
            return false;
        }
        if (music.getPayFlag() == 0 || !TextUtils.isEmpty(music.filePath)) {
            return true;
        }
        Map<String, Integer> index = music.getPayTagIndexMap();
        if (index == null || TextUtils.isEmpty(payFlags)) {
            return false;
        }
        Integer pos = index.get(quality.getCode());
        return pos != null && pos >= 0 && pos < payFlags.length() && payFlags.charAt(pos) == '0';
    }
}
