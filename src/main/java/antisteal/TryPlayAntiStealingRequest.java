package antisteal;

import android.os.Handler;

/**
 * Play link request for: The trial clip of a song the user may not play whole.
 */
public class TryPlayAntiStealingRequest extends AntiStealingRequest {
    public TryPlayAntiStealingRequest(AntiStealingListener listener, Handler handler) {
        super(listener, handler);
    }

    @Override
    protected String getType() {
        return "tryplay";
    }
}
