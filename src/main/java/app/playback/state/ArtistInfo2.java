package app.playback.state;

/**
 * One artist of a song or album, as listed by the artist requests.
 */
public class ArtistInfo2 {
    private long artistId;
    private String name;
    private String imageUrl;

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
