/*
 * Callback contract with a single no-argument refresh request.
 */
package app.player;

import app.listener.BaseListener;

public interface RefreshListener extends BaseListener {
    void onRefreshRequested();
}
