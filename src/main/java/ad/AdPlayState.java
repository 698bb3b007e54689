package ad;

/**
 * Whether an audio ad plays in the player. Stand-in for the ad service, which is not rebuilt: no ad
 * is ever served, so none plays.
 */
public final class AdPlayState {

    public static final AdPlayState INSTANCE = new AdPlayState();

    private AdPlayState() {
    }

    public boolean isAdPlaying() {
        return false;
    }

    /** A tap on the cover while an ad plays; with no ad playing there is nothing to open. */
    public void handleCoverClick() {
    }
}
