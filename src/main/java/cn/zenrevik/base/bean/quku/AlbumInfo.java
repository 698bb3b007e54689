/*
 * Adds album fields to the shared library item fields; each setter stores its value as given and
 * each getter returns it unchanged, with no fallback between fields.
 */
package cn.zenrevik.base.bean.quku;

/**
 * An album: its artist, how many copies were sold, and for surround albums the code and tag their
 * songs are fetched by.
 */
public class AlbumInfo extends BaseQukuItem {

    private long artistId;
    private String artistName;
    private String artistPic;
    private long soldCount;
    private String albumCode;
    private String albumTag;

    /**
     * The album id is the inherited item id, so setId on the base class sets it; an id text that
     * did not parse as a number reads as 0 here.
     */
    public long getAlbumId() {
        return getId();
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    /**
     * Another name for getArtistName; both read the one field that setArtistName writes.
     */
    public String getArtist() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistPic() {
        return artistPic;
    }

    public void setArtistPic(String artistPic) {
        this.artistPic = artistPic;
    }

    public long getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(long soldCount) {
        this.soldCount = soldCount;
    }

    public String getAlbumCode() {
        return albumCode;
    }

    public void setAlbumCode(String albumCode) {
        this.albumCode = albumCode;
    }

    public String getAlbumTag() {
        return albumTag;
    }

    public void setAlbumTag(String albumTag) {
        this.albumTag = albumTag;
    }
}
