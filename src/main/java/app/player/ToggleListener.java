/*
 * Callback contract with a single method that receives an enabled flag.
 */
package app.player;

import app.listener.BaseListener;

public interface ToggleListener extends BaseListener {
    void onToggled(boolean enabled);
}
