package jsbridge;

import org.json.JSONObject;

import jsevent.JsEventObserver;

/**
 * Web page events that the pay pages listen to: the bridge's JsEventObserver commands, under the
 * names the pay pages handle them by.
 */
public interface JsEventListener extends JsEventObserver {
    void onUserInfoChanged(String avatarHash);

    void onPayLogin(String info, String tag);

    void onToast(String message);

    void onUrlChanged(String url);

    void onJsResult(JSONObject json, boolean fromKwAppAd);

    /** pay_success: the user's pay state changed. */
    @Override
    default void onPaySuccess(String type) {
        onUserInfoChanged(type);
    }

    /** control_login: the page asks for a login, naming where it came from. */
    @Override
    default void onLogin(String fromSrc, String psrc) {
        onPayLogin(fromSrc, psrc);
    }

    @Override
    default void onShowToast(String text) {
        onToast(text);
    }

    /** control_inapp_url. */
    @Override
    default void onOpenWebPage(JSONObject json) {
        onJsResult(json, false);
    }

    /** open_webview_close. */
    @Override
    default void onOpenWebPage(JSONObject json, boolean closeCurrent) {
        onJsResult(json, closeCurrent);
    }
}
