package app.ad;

import ad.AdManager;

/**
 * Whether the player may play: not while an ad is showing.
 */
public final class AdStatus {

    public static final AdStatus INSTANCE = new AdStatus();

    private AdStatus() {
    }

    public boolean isPlayAllowed() {
        return !AdManager.INSTANCE.isAdShowing();
    }

    /** True while an ad is showing. */
    public boolean isActive() {
        return AdManager.INSTANCE.isAdShowing();
    }
}
