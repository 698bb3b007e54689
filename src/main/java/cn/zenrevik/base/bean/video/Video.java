package cn.zenrevik.base.bean.video;

import java.io.Serializable;

/**
 * A music video: its id and the quality (by name) it is to be played in.
 */
public class Video implements Serializable {
    private long id;
    private String quality;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
