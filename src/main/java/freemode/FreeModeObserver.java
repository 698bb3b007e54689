package freemode;

import app.listener.BaseListener;

/**
 * Told when the pay page asks for a login before free mode can open.
 */
public interface FreeModeObserver extends BaseListener {
    void onFreeModeLogin();
}
