package cn.zenrevik.base.bean;

import android.text.TextUtils;

/**
 * Audio file formats. The key is the lower-case file suffix, also used as the code in resource
 * strings; anything unknown is NONE.
 */
public enum MusicFormat {
    NONE(""),
    AAC("aac"),
    MP3("mp3"),
    FLAC("flac"),
    MFLAC("mflac");

    private final String key;

    MusicFormat(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return key;
    }

    /** Matches a key case-insensitively; NONE when empty or unknown. */
    public static MusicFormat parse(String format) {
        if (TextUtils.isEmpty(format)) {
            return NONE;
        }
        String f = format.trim();
        for (MusicFormat m : values()) {
            if (m != NONE && m.key.equalsIgnoreCase(f)) {
                return m;
            }
        }
        return NONE;
    }

    public static MusicFormat fromCode(String code) {
        return parse(code);
    }

    public static MusicFormat fromName(String name) {
        return parse(name);
    }
}
