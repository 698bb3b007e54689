package cn.zenrevik.base.bean;

import android.text.TextUtils;

/**
 * Play and download qualities. Callers compare ordinals and store them (settings, database,
 * parcels), so the declaration order is part of the contract: AUTO, then rising quality from
 * FLUENT to DB, then the special AR501 and BCMS tags.
 */
public enum MusicQuality {
    AUTO("auto", "自动", 0),
    FLUENT("fluent", "流畅音质", 48),
    HIGHQUALITY("high", "高品音质", 128),
    PERFECT("perfect", "超品音质", 320),
    LOSSLESS("lossless", "无损音质", 1000),
    HIRES("hires", "Hi-Res音质", 3000),
    ZPGA501("zp501", "臻品全景声", 5001),
    ZPLY("zply", "臻品母带", 6000),
    DB("dd", "杜比全景声", 7000),
    AR501("ar501", "5.1声道", 8000),
    BCMS("bcms", "伴唱", 9000);

    private final String code;
    private final String displayName;
    private final int bitrate;

    MusicQuality(String code, String displayName, int bitrate) {
        this.code = code;
        this.displayName = displayName;
        this.bitrate = bitrate;
    }

    /** Short code written into resource strings ("code.bitrate.format.size"). */
    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Nominal bitrate in kbps that files of this quality are stored with. */
    public int getBitrate() {
        return bitrate;
    }

    /** Reads a code written by getCode; null when unknown. */
    public static MusicQuality fromCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (MusicQuality q : values()) {
            if (q.code.equalsIgnoreCase(code.trim())) {
                return q;
            }
        }
        return null;
    }

    /**
     * Reads a level name as the content server and the database write it. Every Dolby level
     * ("dd4", "dd6", "dd7") is DB. Null when unknown.
     */
    public static MusicQuality fromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String n = name.trim().toLowerCase();
        if (n.startsWith(DB.code)) {
            return DB;
        }
        return fromCode(n);
    }

    public static String toName(MusicQuality quality) {
        return quality == null ? "" : quality.code;
    }
}
