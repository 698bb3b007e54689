package observer;

import app.listener.BaseListener;

/**
 * App-wide notices delivered under EventKeys.APP_OBSERVER.
 */
public interface AppObserver extends BaseListener {
    void notifyExit();

    void onAdPropagationClosed();
}
