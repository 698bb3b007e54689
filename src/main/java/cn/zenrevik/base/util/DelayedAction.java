package cn.zenrevik.base.util;

/**
 * Runs its listener once, when countDown has been called as many times as the count given
 * (e.g. once per loaded picture of a dialog); after cancel it never runs.
 */
public class DelayedAction {

    public interface DelayedActionListener {
        void onShow();
    }

    private final DelayedActionListener listener;
    private int remaining;
    private boolean cancelled;

    public DelayedAction(int count, DelayedActionListener listener) {
        this.remaining = count;
        this.listener = listener;
    }

    public void countDown() {
        boolean run;
        synchronized (this) {
            if (cancelled || remaining <= 0) {
                return;
            }
            remaining--;
            run = remaining == 0;
        }
        if (run && listener != null) {
            ThreadUtils.runOnMainThread(listener::onShow);
        }
    }

    public synchronized void cancel() {
        cancelled = true;
    }
}
