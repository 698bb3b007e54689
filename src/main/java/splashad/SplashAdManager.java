package splashad;

import ad.AdManager;
import adview.SkippableAdView;
import cn.zenrevik.mod.ad.ISplashAdMgr;
import cn.zenrevik.mod.ad.SplashAdMgr;

/**
 * The launch screen's hold on the splash ad: prepares the sources, shows the ad in the given view
 * and tells when the splash has ended.
 */
public final class SplashAdManager {

    public static final SplashAdManager INSTANCE = new SplashAdManager();

    private volatile boolean finished;
    private ISplashAdMgr.OnSplashAdShowListener showListener;

    private SplashAdManager() {
    }

    public SplashAdManager getAdMgr() {
        return this;
    }

    public void prepare() {
        finished = false;
        SplashAdMgr.INSTANCE.initPresenters();
    }

    public void setAdView(SkippableAdView view) {
        SplashAdMgr.INSTANCE.attachView(view);
    }

    public void setOnSplashAdShowListener(ISplashAdMgr.OnSplashAdShowListener listener) {
        this.showListener = listener;
        SplashAdMgr.INSTANCE.setShowListener(listener == null ? null : (ad, state) -> {
            finished = true;
            setAdShowing(false);
            if (showListener != null) {
                showListener.onAdShow(ad, state);
            }
        });
    }

    public void start() {
        setAdShowing(true);
        SplashAdMgr.INSTANCE.start();
        if (SplashAdMgr.INSTANCE.isStop()) {
            setAdShowing(false);
        }
    }

    /** True once the ad has ended, or when no source is showing one. */
    public boolean isAdFinish() {
        return finished || SplashAdMgr.INSTANCE.isStop();
    }

    public void setAdShowing(boolean showing) {
        AdManager.INSTANCE.setAdShowing(showing);
    }

    public void release() {
        setAdShowing(false);
        SplashAdMgr.INSTANCE.release(false);
        SplashAdMgr.INSTANCE.detachView();
    }
}
