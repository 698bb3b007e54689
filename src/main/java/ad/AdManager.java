package ad;

/**
 * Whether an ad is showing now. While one shows, the player neither plays other audio nor seeks.
 */
public final class AdManager {

    public static final AdManager INSTANCE = new AdManager();

    private volatile boolean adShowing;

    private AdManager() {
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    public void setAdShowing(boolean adShowing) {
        this.adShowing = adShowing;
    }

    public boolean canSeek() {
        return !adShowing;
    }

    public boolean canPlayAudio() {
        return !adShowing;
    }
}
