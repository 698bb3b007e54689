package app.player;

import app.listener.BaseListener;

/**
 * Callbacks for a cancelled share and for a share count.
 */
public interface ShareResultListener extends BaseListener {
    void onShareCancel();

    void onShareCount(int count);
}
