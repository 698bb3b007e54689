package app.player.event;

import app.player.AdListener;

/**
 * No-op AdListener, so a user observer overrides only the login events it needs.
 */
public class EmptyUserListener implements AdListener {

    @Override
    public void onAdStatus(boolean success, String message) {
    }

    @Override
    public void onLoginResult(boolean success, String message, String code) {
    }

    @Override
    public void onAdError(boolean success, String message, int code) {
    }

}
