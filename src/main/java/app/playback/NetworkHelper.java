package app.playback;

import android.content.Context;

/**
 * A service that starts with a context and is released when the app leaves.
 */
public interface NetworkHelper {
    void init(Context context);

    void release();
}
