/*
 * Implements every abstract JsEventListener callback as doing nothing. Pay success, login, toast
 * and open-page commands still pass through JsEventListener's defaults into these methods, so a
 * subclass overriding onToast also hears onShowToast.
 */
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

    /**
     * Both open-page commands end here; fromKwAppAd carries closeCurrent for open_webview_close
     * and false for control_inapp_url.
     */
    @Override
    public void onJsResult(JSONObject json, boolean fromKwAppAd) {
    }

    @Override
    public void onPlay(long id, int payload, int type, int fromPage) {
    }

    @Override
    public void onPayFinished(String type) {
    }

    @Override
    public void onUpdateFreeMode() {
    }

    @Override
    public void onCloseWindow() {
    }

    @Override
    public void onUpdateVip(String from) {
    }
}
