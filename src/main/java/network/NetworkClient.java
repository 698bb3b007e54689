package network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import cn.zenrevik.base.thread.KwThreadPool;
import okhttp3.OkHttpClient;

/**
 * The HTTP client for uploads (logs and feedback), with long timeouts, and a way to run an
 * upload's steps: one on the main thread, the other on a worker.
 */
public final class NetworkClient {
    private static final NetworkClient INSTANCE = new NetworkClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetworkClient() {
    }

    public static NetworkClient instance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** Posts uiTask to the main thread and runs workTask on a worker thread. */
    public void runTask(Runnable uiTask, Runnable workTask) {
        if (uiTask != null) {
            mainHandler.post(uiTask);
        }
        if (workTask != null) {
            KwThreadPool.runJob(KwThreadPool.JobType.NET, workTask);
        }
    }
}
