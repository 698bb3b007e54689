/*
 * Mutable holder for a song's album, name, artist, cover and lyric URLs, and a status code.
 */
package app.model2;

public class SongInfo {
    private String album;
    private String name;
    private String coverUrl;
    private String artist;
    private String lyricUrl;
    /**
     * Copied from the static defaultCode when each instance is built, so later changes to
     * defaultCode affect only new objects. For example, with defaultCode -100, new
     * SongInfo().getCode() returns -100 until setCode is called.
     */
    private int code = defaultCode;

    public static int defaultCode = -100;

    public String getAlbum() {
        return album;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public int getCode() {
        return code;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
