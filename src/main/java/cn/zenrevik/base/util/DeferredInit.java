package cn.zenrevik.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up work that waits for the main screen (after the privacy policy is agreed): added jobs
 * run once, in order, on the main thread when MainActivity calls run(); later jobs run at once.
 */
public final class DeferredInit {

    private static final List<Runnable> JOBS = new ArrayList<>();
    private static boolean done;

    private DeferredInit() {
    }

    public static void add(Runnable job) {
        synchronized (JOBS) {
            if (!done) {
                JOBS.add(job);
                return;
            }
        }
        ThreadUtils.runOnMainThread(job);
    }

    public static void run() {
        List<Runnable> jobs;
        synchronized (JOBS) {
            if (done) {
                return;
            }
            done = true;
            jobs = new ArrayList<>(JOBS);
            JOBS.clear();
        }
        for (Runnable job : jobs) {
            ThreadUtils.runOnMainThread(job);
        }
    }
}
