package cn.zenrevik.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer: once started it calls its listener every interval on the thread that
 * started it (the main thread when that one has no looper), until stopped.
 */
public class ViewScroller {

    public interface ScrollListener {
        void onTick(ViewScroller timer);
    }

    private final ScrollListener listener;
    private Handler handler;
    private int interval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.postDelayed(this, interval);
            listener.onTick(ViewScroller.this);
        }
    };

    public ViewScroller(ScrollListener listener) {
        this.listener = listener;
    }

    public void start(int intervalMs) {
        start(intervalMs, false);
    }

    /** Starts (or restarts) ticking every intervalMs; with tickNow the first tick comes at once. */
    public void start(int intervalMs, boolean tickNow) {
        stop();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        interval = Math.max(1, intervalMs);
        running = true;
        handler.postDelayed(tick, tickNow ? 0 : interval);
    }

    /** Changes the interval from the next tick on. */
    public void setInterval(int intervalMs) {
        interval = Math.max(1, intervalMs);
        if (running) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, interval);
        }
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return !running;
    }
}
