package http;

import android.os.Handler;

import java.util.Map;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.ok.CommandWord;
import cn.zenrevik.base.http.ok.OkHttpSession;
import net.jalvovia.HttpSession;
import network.DownloadListener2;

/**
 * One HTTP request of the app over an OkHttp session: synchronous get and post that return an
 * {@link HttpResult}, and asynchronous calls and file downloads that report to a
 * {@link DownloadListener2} on the request's handler (the main thread unless set).
 */
public class HttpRequest {

    private final HttpSession session = new OkHttpSession();
    private volatile boolean finished;

    /** Read, write and connect timeout of the next calls. */
    public void setTimeout(long timeoutMs) {
        int ms = (int) Math.min(Integer.MAX_VALUE, Math.max(0, timeoutMs));
        session.setConnectTimeout(ms);
        session.setReadTimeout(ms);
        session.setWriteTimeout(ms);
    }

    public void setHandler(Handler handler) {
        session.setHandler(handler);
    }

    public void setHeader(String name, String value) {
        session.setHeader(name, value);
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            session.setHeader(headers);
        }
    }

    /** The shared client never follows redirects on its own; a refused redirect stays a 3xx result. */
    public void setRedirectEnabled(boolean enabled) {
    }

    /** Requests are sent once; a failed one is not retried. */
    public void setRetryEnabled(boolean enabled) {
    }

    public HttpResult get(String url) {
        try {
            return session.get(url);
        } finally {
            finished = true;
        }
    }

    public HttpResult execute(String url) {
        return get(url);
    }

    public HttpResult request(String url) {
        return get(url);
    }

    public HttpResult post(String url, byte[] data) {
        try {
            return session.post(url, data);
        } finally {
            finished = true;
        }
    }

    /** The body of a get decoded with charset, "" when there is none. */
    public String getString(String url, String charset) {
        try {
            return session.getString(url, charset);
        } finally {
            finished = true;
        }
    }

    public void request(String url, DownloadListener2 listener) {
        asyncGet(url, listener);
    }

    public void asyncGet(String url, DownloadListener2 listener) {
        finished = false;
        session.asyncGet(url, track(listener));
    }

    /**
     * Fetches url into path, resuming from byte startPos; the listener hears start, data, finish or
     * failure.
     */
    public void asyncDownload(String url, int startPos, String path, CommandWord commandWord,
                              DownloadListener2 listener) {
        finished = false;
        session.asyncGetFile(url, path, startPos, 0, commandWord, track(listener));
    }

    public void download(String url, int startPos, String path, DownloadListener2 listener) {
        asyncDownload(url, startPos, path, CommandWord.OTHER, listener);
    }

    public void download(String url, String path, DownloadListener2 listener) {
        asyncDownload(url, 0, path, CommandWord.OTHER, listener);
    }

    /** True once the last call has finished or failed, or was cancelled. */
    public boolean isFinished() {
        return finished;
    }

    public void cancel() {
        finished = true;
        session.cancel();
    }

    public void abort() {
        cancel();
    }

    /** The transfer that the listener's calls name. */
    public HttpTask getTask() {
        return session;
    }

    /** Passes every call on to listener and marks the request finished at its end. */
    private DownloadListener2 track(final DownloadListener2 listener) {
        return new DownloadListener2() {
            @Override
            public void onStatus(HttpTask task, HttpResult result) {
                if (listener != null) {
                    listener.onStatus(task, result);
                }
            }

            @Override
            public void onStart(HttpTask task, int totalSize, HttpResult result) {
                if (listener != null) {
                    listener.onStart(task, totalSize, result);
                }
            }

            @Override
            public void onProgress(HttpTask task, int totalSize, int currentSize, byte[] data, int start) {
                if (listener != null) {
                    listener.onProgress(task, totalSize, currentSize, data, start);
                }
            }

            @Override
            public void onProgress(HttpTask task, long total, long written) {
                if (listener != null) {
                    listener.onProgress(task, total, written);
                }
            }

            @Override
            public void onFinish(HttpTask task, HttpResult result) {
                finished = true;
                if (listener != null) {
                    listener.onFinish(task, result);
                }
            }

            @Override
            public void onFailed(HttpTask task, HttpResult result) {
                finished = true;
                if (listener != null) {
                    listener.onFailed(task, result);
                }
            }
        };
    }
}
