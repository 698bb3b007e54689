/*
 * Final holder whose title and artist can be set but are never read back here.
 */
package app.model2;

public final class TrackMeta {
    private String title;
    private String artist;

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }
}
