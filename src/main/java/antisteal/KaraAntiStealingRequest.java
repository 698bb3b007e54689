package antisteal;

import android.os.Handler;

/**
 * Play link request for: The accompaniment of a karaoke song.
 */
public class KaraAntiStealingRequest extends AntiStealingRequest {
    public KaraAntiStealingRequest(AntiStealingListener listener, Handler handler) {
        super(listener, handler);
    }

    @Override
    protected String getType() {
        return "kara";
    }
}
