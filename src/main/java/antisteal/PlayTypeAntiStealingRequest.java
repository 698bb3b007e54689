package antisteal;

import android.os.Handler;

/**
 * Play link request for: A song whose play type fixes the format to fetch.
 */
public class PlayTypeAntiStealingRequest extends AntiStealingRequest {
    public PlayTypeAntiStealingRequest(AntiStealingListener listener, Handler handler) {
        super(listener, handler);
    }

    @Override
    protected String getType() {
        return "playtype";
    }
}
