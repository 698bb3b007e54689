/*
 * Hands each Runnable to one of three static executors chosen by JobType. Every public entry point
 * ends in runJob, which ignores a null job and otherwise executes it on executor(type). The
 * executors are never shut down here.
 */
package cn.zenrevik.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's worker threads. IMMEDIATELY jobs start at once on a thread of their own pool, NET
 * jobs share a few threads so that requests do not crowd the device, NORMAL jobs run one after
 * another in the background.
 */
public final class KwThreadPool {

    public enum JobType {
        IMMEDIATELY, NET, NORMAL
    }

    /**
     * Starts a thread when no idle one is free and reuses idle ones, so a job never waits behind
     * another.
     */
    private static final ExecutorService IMMEDIATE = Executors.newCachedThreadPool(factory("kw-immediate"));
    /**
     * At most four threads; a fifth NET job queues until one of them frees up.
     */
    private static final ExecutorService NET = Executors.newFixedThreadPool(4, factory("kw-net"));
    /**
     * One thread, so NORMAL jobs run one at a time in the order submitted.
     */
    private static final ExecutorService NORMAL = Executors.newSingleThreadExecutor(factory("kw-normal"));

    private KwThreadPool() {
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM from exiting while jobs or idle threads
                // remain.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Any type other than NET and IMMEDIATELY, null included, goes to the single NORMAL thread.
     */
    private static ExecutorService executor(JobType type) {
        if (type == JobType.NET) {
            return NET;
        }
        if (type == JobType.IMMEDIATELY) {
            return IMMEDIATE;
        }
        return NORMAL;
    }

    public static void runJob(JobType type, Runnable job) {
        if (job != null) {
            executor(type).execute(job);
        }
    }

    public static void execute(JobType type, Runnable job) {
        runJob(type, job);
    }

    public static void execute(Runnable job) {
        runJob(JobType.NORMAL, job);
    }

    public static void submit(JobType type, Runnable job) {
        runJob(type, job);
    }

    public static void runThread(JobType type, Runnable job) {
        runJob(type, job);
    }

    /**
     * Unlike the other one-argument helpers, which use NORMAL, this one uses IMMEDIATELY.
     */
    public static void runThread(Runnable job) {
        runJob(JobType.IMMEDIATELY, job);
    }

    public static void run(Runnable job) {
        runJob(JobType.NORMAL, job);
    }

    public static void runOnWorker(Runnable job) {
        runJob(JobType.NORMAL, job);
    }

    public static void runInBackground(Runnable job) {
        runJob(JobType.NORMAL, job);
    }

    public static void runBackground(Runnable job) {
        runJob(JobType.NORMAL, job);
    }
}
