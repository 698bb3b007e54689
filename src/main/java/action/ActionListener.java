package action;

import app.listener.BaseListener;

/**
 * An action sent to the app from outside (voice or car controls), delivered under EventKeys.ACTION.
 */
public interface ActionListener extends BaseListener {
    void onAction(long id, int type, int action, int resIdx);
}
