/*
 * Stores three text values for one album, each null until its setter runs. getCgiProperties is not
 * overridden, so the inherited version returns null.
 */
package player.model;

/**
 * Parameters of the request for the songs of one 5.1 album.
 */
public class FiveOneMusicParams extends BaseCgiParam {
    private String albumCode;
    private String albumName;
    private String albumTag;

    public String getAlbumCode() {
        return albumCode;
    }

    public void setAlbumCode(String albumCode) {
        this.albumCode = albumCode;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumTag() {
        return albumTag;
    }

    public void setAlbumTag(String albumTag) {
        this.albumTag = albumTag;
    }
}
