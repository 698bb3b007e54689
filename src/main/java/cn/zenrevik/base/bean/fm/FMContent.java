package cn.zenrevik.base.bean.fm;

import java.io.Serializable;

/**
 * An FM station as the FM lists and the FM player hold it: its id (also its FM id for the programme
 * list), name, picture, host and the address it streams from.
 */
public class FMContent implements Serializable {
    private String id;
    private String fmId;
    private String name;
    private String imageUrl;
    private String artist;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The id the programme list is asked for by; the station id when none is given. */
    public String getFmId() {
        return fmId == null || fmId.isEmpty() ? id : fmId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }
}
