package httpclient;

import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fires request timeouts: a scheduled callback is told onTimeout once its timeout has passed since
 * its start time, if it is still active then.
 */
public final class TimeoutScheduler {

    /** A request waiting for its timeout. */
    public interface TimeoutCallback {
        /** Start of the request, on the elapsed-realtime clock. */
        long getStartTime();

        long getTimeoutMs();

        boolean isActive();

        void onTimeout();
    }

    private static final TimeoutScheduler INSTANCE = new TimeoutScheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "http-timeout");
        t.setDaemon(true);
        return t;
    });

    private TimeoutScheduler() {
    }

    public static TimeoutScheduler getInstance() {
        return INSTANCE;
    }

    public void schedule(TimeoutCallback callback) {
        if (callback == null) {
            return;
        }
        long delay = callback.getStartTime() + callback.getTimeoutMs() - SystemClock.elapsedRealtime();
        executor.schedule(() -> {
            if (callback.isActive()) {
                callback.onTimeout();
            }
        }, Math.max(0, delay), TimeUnit.MILLISECONDS);
    }
}
