package antisteal;

import android.os.Handler;

/**
 * Play link request for: A music video, to play or to download.
 */
public class VideoAntiStealingRequest extends AntiStealingRequest {
    public VideoAntiStealingRequest(AntiStealingListener listener, Handler handler) {
        super(listener, handler);
    }

    @Override
    protected String getType() {
        return "video";
    }
}
