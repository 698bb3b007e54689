package app.player;

import app.listener.BaseListener;

/**
 * Callback contract with a single method that receives an int preset on clearing.
 */
public interface EqualizerListener extends BaseListener {
    void onCacheCleared(int preset);
}
