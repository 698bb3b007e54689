package launch;

/**
 * The state of the ad pages shown at start. Stand-in for the ad service, which is not rebuilt: no
 * splash ad is served, so it is always stopped.
 */
public final class AdPageState {

    public static final AdPageState INSTANCE = new AdPageState();

    private final SplashAd splashAd = new SplashAd();

    private AdPageState() {
    }

    public SplashAd getSplashAd() {
        return splashAd;
    }

    public static final class SplashAd {
        public boolean isStopped() {
            return true;
        }
    }
}
