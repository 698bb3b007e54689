package antisteal;

import android.os.Handler;

/**
 * Play link request for: The 24-bit/96 kHz file of a song.
 */
public class AntiStealing2496Request extends AntiStealingRequest {
    public AntiStealing2496Request(AntiStealingListener listener, Handler handler) {
        super(listener, handler);
    }

    @Override
    protected String getType() {
        return "2496";
    }
}
