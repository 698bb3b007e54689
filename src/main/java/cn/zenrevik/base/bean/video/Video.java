package cn.zenrevik.base.bean.video;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A music video: its id, name and title, artist, length (s), cover, address, its type ("7" when its
 * address is to be asked for, "8" for a song's video) and the quality (by name) it is to be played
 * in.
 */
public class Video implements Serializable {
    private long id;
    private String name;
    private String title;
    private String artist;
    private int duration;
    private String coverUrl;
    private String url;
    private String type;
    private String quality;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The name, or the title when it has none. */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? title : name;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.coverUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public void setVideoType(String type) {
        this.type = type;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
