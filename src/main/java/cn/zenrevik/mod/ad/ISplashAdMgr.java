package cn.zenrevik.mod.ad;

import app.model.AdEntity;
import adview.SkippableAdView;

/**
 * The splash ad of the launch screen: loads the ad sources, shows the first one that has an ad, and
 * tells the listener how the splash ended.
 */
public interface ISplashAdMgr {

    interface OnSplashAdShowListener {
        enum State {
            /** The user opened the ad. */
            OpenAd,
            /** No source had an ad. */
            NoAd,
            /** The ad ran to its end. */
            Finish,
            /** The user skipped the ad. */
            Skip
        }

        void onAdShow(AdEntity ad, State state);
    }

    interface AudioFinishListener {
        void onAudioFinish();
    }

    void initPresenters();

    void start();

    void attachView(SkippableAdView view);

    void detachView();

    void setShowListener(OnSplashAdShowListener showListener);

    void release(boolean showingAd);

    /** The source of the current ad. */
    String getSource();

    /** Milliseconds from start until the ad was loaded. */
    long getInitTime();

    /** Milliseconds the ad was shown. */
    long getShowTime();

    boolean isStop();
}
