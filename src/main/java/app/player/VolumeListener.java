/*
 * Callback contract with a single method that receives an int volume level.
 */
package app.player;

import app.listener.BaseListener;

public interface VolumeListener extends BaseListener {
    void onVolumeLevel(int level);
}
