package app.player.event;

import app.player.AdListener;

/**
 * No-op AdListener, so all ad status, load and error events are ignored.
 */
public class EmptyUserListener implements AdListener {

    @Override
    public void onAdStatus(boolean ok, String status) {
    }

    @Override
    public void onAdLoaded(boolean refresh, String url, String photo) {
    }

    @Override
    public void onAdError(boolean refresh, String url, int position) {
    }

}
