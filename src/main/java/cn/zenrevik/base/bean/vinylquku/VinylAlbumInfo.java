package cn.zenrevik.base.bean.vinylquku;

import java.io.Serializable;

/**
 * A vinyl album: its id, name, artist and cover, whether it is free, and for a collect request the
 * user and the album's pay type ("0" free, "1" paid).
 */
public class VinylAlbumInfo implements Serializable {
    private long albumId;
    private String albumName;
    private String artist;
    private String picUrl;
    private boolean free;
    private String type;
    private String userId;

    public long getId() {
        return albumId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbum(String album) {
        this.albumName = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getImageUrl() {
        return picUrl;
    }

    public boolean isFree() {
        return free;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
