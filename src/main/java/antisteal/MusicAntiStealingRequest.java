package antisteal;

import android.os.Handler;

/**
 * Play link request for: A song played or downloaded in the quality asked for.
 */
public class MusicAntiStealingRequest extends AntiStealingRequest {
    public MusicAntiStealingRequest(AntiStealingListener listener, Handler handler) {
        super(listener, handler);
    }

    @Override
    protected String getType() {
        return "music";
    }
}
