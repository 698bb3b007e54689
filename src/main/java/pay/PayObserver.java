package pay;

import app.listener.BaseListener;

/**
 * Pay result listener, attached to the EventBus under EventKeys.PAY by the web pay page:
 * told the pay way once a payment ends, and when the pay page asks to go back.
 */
public interface PayObserver extends BaseListener {
    void onPayResult(String payWay);

    void onBack();
}
