package antisteal;

import android.os.Handler;

/**
 * Play link request for: The 5.1-channel file of a song.
 */
public class Voice51AntiStealingRequest extends AntiStealingRequest {
    public Voice51AntiStealingRequest(AntiStealingListener listener, Handler handler) {
        super(listener, handler);
    }

    @Override
    protected String getType() {
        return "voice51";
    }
}
