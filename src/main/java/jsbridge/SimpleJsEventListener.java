package jsbridge;

import org.json.JSONObject;

/**
 * A JsEventListener that ignores every event; listeners override the ones they use.
 */
public class SimpleJsEventListener implements JsEventListener {
    @Override
    public void onUserInfoChanged(String avatarHash) {
    }

    @Override
    public void onPayLogin(String info, String tag) {
    }

    @Override
    public void onToast(String message) {
    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public void onJsResult(JSONObject json, boolean fromKwAppAd) {
    }
}
