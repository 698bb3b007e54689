package cn.zenrevik.base.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.zenrevik.base.thread.KwThreadPool;
import functions.Producer;

public final class ThreadUtils {

    private static final String TAG = "ThreadUtils";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /** Always posts, so the runnable runs after the current main-thread work. */
    public static void post(Runnable runnable) {
        if (runnable != null) {
            MAIN.post(runnable);
        }
    }

    public static void runOnBackground(Runnable runnable) {
        KwThreadPool.runInBackground(runnable);
    }

    /** Logs the produced message with the caller's stack when not called on the main thread. */
    public static <T> void checkMainThread(Producer<T> message) {
        if (!isMainThread()) {
            Log.e(TAG, String.valueOf(message.invoke()), new IllegalStateException("not on main thread"));
        }
    }

    public static <T> void assertMainThread(Producer<T> message) {
        checkMainThread(message);
    }

    public static <T> void assertMain(Producer<T> message) {
        checkMainThread(message);
    }
}
