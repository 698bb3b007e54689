package jsevent;

import org.json.JSONObject;

import app.listener.BaseListener;

/**
 * Commands that a web page sends through the JS bridge for the app to carry out.
 */
public interface JsEventObserver extends BaseListener {
    /**
     * type: 0 album, 1 song, 2 song list, 3 billboard, 4 artist.
     */
    void onPlay(long id, int payload, int type, int fromPage);

    void onPaySuccess(String type);

    void onPayFinished(String type);

    void onLogin(String fromSrc, String psrc);

    void onUpdateFreeMode();

    void onCloseWindow();

    void onShowToast(String text);

    void onOpenWebPage(JSONObject json);

    void onOpenWebPage(JSONObject json, boolean closeCurrent);

    void onUpdateVip(String from);
}
