package net.jalvovia;

import android.os.Handler;

import java.net.Proxy;
import java.util.Map;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.ok.CommandWord;
import http.HttpTask;
import network.DownloadListener2;
import okhttp3.Request;

/**
 * One HTTP session: settings that apply to its next requests, synchronous calls that return an
 * {@link HttpResult}, and asynchronous ones that report to a {@link DownloadListener2} through the
 * session's handler.
 */
public interface HttpSession extends HttpTask {
    Request setHeader(String k, String v);

    Request setHeader(Map<String, String> kv);

    Request setTryKwTcp(boolean flag);

    Request setTryDns(boolean flag);

    Request setSessionProxy(Proxy proxy);

    Request setWriteTimeout(int timeoutMs);

    Request setReadTimeout(int timeoutMs);

    Request setConnectTimeout(int timeoutMs);

    void setHandler(Handler notifyHandler);

    boolean isCanceled();

    @Override
    default boolean isCancelled() {
        return isCanceled();
    }

    void cancel();

    HttpResult get(String url);

    HttpResult post(String url, byte[] data);

    String getString(String url, String key);

    void asyncGet(String url, DownloadListener2 notifier);

    void asyncPost(String url, byte[] data, DownloadListener2 notifier);

    /** Fetches url into localPath from byte startPos (to endPos when above it), resuming a partial file. */
    void asyncGetFile(String url, String localPath, int startPos, int endPos, CommandWord commandWord,
                      DownloadListener2 listener);
}
