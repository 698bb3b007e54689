package observer;

import app.listener.BaseListener;

/**
 * Told when the pay switch info has come, under MessageIds.PAY_SWITCH_INFO.
 */
public interface PaySwitchInfoObserver extends BaseListener {
    void onPaySwitchInfoSuccess();
}
