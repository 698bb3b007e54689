package app.playback.state;

/**
 * A tip shown over the player: title, song name and the icon for dark and light themes.
 */
public class TipInfo {
    private String title;
    private String musicName;
    private String darkImageUrl;
    private String lightImageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getDarkImageUrl() {
        return darkImageUrl;
    }

    public void setDarkImageUrl(String darkImageUrl) {
        this.darkImageUrl = darkImageUrl;
    }

    public String getLightImageUrl() {
        return lightImageUrl;
    }

    public void setLightImageUrl(String lightImageUrl) {
        this.lightImageUrl = lightImageUrl;
    }
}
