package cn.zenrevik.base.util;

import android.text.TextUtils;

import org.json.JSONObject;

import app.player.MarkerListener;
import event.EventBus;
import event.EventKeys;

/**
 * Hands a JS result back to the open pages: each page's bridge calls the JavaScript function named
 * by the result's "callback" with the whole result as its argument.
 */
public final class JsResultUtils {
    private JsResultUtils() {
    }

    public static void send(JSONObject json) {
        if (json == null) {
            return;
        }
        final String callback = json.optString("callback");
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        final String param = json.toString();
        EventBus.getInstance().sendEvent(EventKeys.JS_CALLBACK, new EventBus.EventCallback<MarkerListener>() {
            @Override
            public void call() {
                ob.call(callback, param);
            }
        });
    }
}
