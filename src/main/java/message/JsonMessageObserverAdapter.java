package message;

import org.json.JSONObject;

/**
 * A JsonMessageObserver that ignores messages until a subclass overrides onJsonMessage.
 */
public class JsonMessageObserverAdapter implements JsonMessageObserver {
    @Override
    public void onJsonMessage(JSONObject json, boolean bgData) {
    }
}
