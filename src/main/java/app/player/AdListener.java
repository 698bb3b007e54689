package app.player;

import app.listener.BaseListener;

/**
 * Every callback starts with a success flag followed by a message. LoginNotifier posts them on
 * EventKeys.USER_INFO.
 */
public interface AdListener extends BaseListener {
    void onAdError(boolean success, String message, int code);

    void onLoginResult(boolean success, String message, String code);

    void onAdStatus(boolean success, String message);
}
