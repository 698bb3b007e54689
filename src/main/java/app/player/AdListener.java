package app.player;

import app.listener.BaseListener;

/**
 * Every callback starts with a success flag followed by the ad id.
 */
public interface AdListener extends BaseListener {
    void onAdError(boolean success, String adId, int code);

    void onAdLoaded(boolean success, String adId, String url);

    void onAdStatus(boolean success, String adId);
}
