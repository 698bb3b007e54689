package jsbridge;

import org.json.JSONObject;

import app.listener.BaseListener;

/**
 * Web page events that the pay pages listen to.
 */
public interface JsEventListener extends BaseListener {
    void onUserInfoChanged(String avatarHash);

    void onPayLogin(String info, String tag);

    void onToast(String message);

    void onUrlChanged(String url);

    void onJsResult(JSONObject json, boolean fromKwAppAd);
}
