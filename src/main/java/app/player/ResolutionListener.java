/*
 * Callback contract with a single method that receives the new resolution as an int.
 */
package app.player;

import app.listener.BaseListener;

public interface ResolutionListener extends BaseListener {
    void onResolutionChanged(int resolution);
}
