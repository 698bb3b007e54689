package message;

import org.json.JSONObject;

import app.listener.BaseListener;

/**
 * Gets the app's JSON messages; bgData is true for a message that arrived in the background.
 */
public interface JsonMessageObserver extends BaseListener {
    void onJsonMessage(JSONObject json, boolean bgData);
}
