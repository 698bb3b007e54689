package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds start-up work back until init() is called (once the user has agreed to the privacy
 * policy), then runs it on the main thread in the order it was given.
 */
public final class ThreadHelper {

    public static final ThreadHelper INSTANCE = new ThreadHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean ready;

    private ThreadHelper() {
    }

    public void init() {
        List<Runnable> jobs;
        synchronized (this) {
            if (ready) {
                return;
            }
            ready = true;
            jobs = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable job : jobs) {
            mainHandler.post(job);
        }
    }

    public void runAsync(Runnable job) {
        synchronized (this) {
            if (!ready) {
                pending.add(job);
                return;
            }
        }
        mainHandler.post(job);
    }
}
