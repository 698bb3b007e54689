package cn.zenrevik.base.bean.quku;

/**
 * A direct hit of a search: the artist, album, song list or video the words name, with its kind
 * (type: what it opens; directType: how it is shown) and, for an artist, their counts of songs,
 * albums and videos.
 */
public class SearchDirectInfo extends BaseQukuItem {

    private String type;
    private String directType;
    private String directName;
    private int songCount;
    private int albumCount;
    private int mvCount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDirectType() {
        return directType;
    }

    public void setDirectType(String directType) {
        this.directType = directType;
    }

    public String getDirectName() {
        return directName;
    }

    public void setDirectName(String directName) {
        this.directName = directName;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getMvCount() {
        return mvCount;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }
}
