package freemode;

import app.listener.BaseListener;
import cn.zenrevik.commercialization.FreeModeType;

/**
 * Told when free mode changes, and when opening it first needs the account to be bound.
 */
public interface FreeModeListener extends BaseListener {

    void onBindPrompt();

    /** The new state, and the seconds left when it is open. */
    void onFreeModeUpdate(FreeModeType type, long reportTraffic);
}
