package observers;

import app.listener.BaseListener;

public interface EventObserver extends BaseListener {
    void onEvent();
}
