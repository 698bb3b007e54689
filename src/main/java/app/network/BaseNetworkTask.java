/*
 * Runs one HTTP request as a Runnable and turns the response into a typed result for a
 * ResultCallback. Subclasses supply the URL, parser, reporter, optional body, cache key and login
 * check. run() checks login and URL, falls back to the local cache when not connected, otherwise
 * sends GET or POST, reports, parses and caches successful raw bytes. Every outcome goes through
 * sendResult, and isCancelled() is true whenever httpRequest is null.
 */
package app.network;

import android.os.Handler;
import android.text.TextUtils;

import logging.DebugLog;
import logging.Logger;
import cgi.CgiModel;
import task.Cancelable;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.CommonUtils;
import http.HttpRequest;
import cache.CacheConfig;
import cache.CacheManager;

/**
 * 网络请求基类
 */
public abstract class BaseNetworkTask<T> implements Runnable, Cancelable {
    private static final String TAG = BaseNetworkTask.class.getSimpleName();

    private Handler handler;
    /**
     * Chooses the method in run(): 0 sends a GET, any other value a POST with getRequestBody().
     */
    private int retryCount = 0; // 为0时GET请求，否则POST请求
    /**
     * When true, run() stops with -10003 unless requiresLogin() returns true; the base
     * requiresLogin() returns false.
     */
    private boolean needLogin = false; // 是否需要用户登录
    /**
     * Sampled once at construction; gates both saving and reading the cache, independently of the
     * NetworkUtils.isConnected() check in run().
     */
    private boolean networkAvailable = CommonUtils.isNetworkEnabled(); // 网络是否可用
    private boolean forceCache = false;
    private ResultCallback<T> callback;
    private HttpRequest httpRequest;
    private HttpResult result = null;
    private CacheConfig cachePolicy = CacheConfig.DEFAULT;

    /**
     * Writes only when networkAvailable is true; run() also requires non-null data and a non-null
     * cache key before calling.
     */
    private void saveCache(String cacheKey, byte[] data) {
        if (networkAvailable) {
            CommonUtils.saveCache(cacheKey, data);
        }
    }

    /**
     * Offline path from run(): each failing check (network flag off, forceCache, empty key,
     * missing or expired entry, parser throwing) ends in -1004, so the caller sees the same error
     * as a failed HTTP request.
     */
    private void loadFromCache() {
        // 没有网络直接返回给错误信息，不请求缓存
        if (!networkAvailable) {
            sendError(-1004, "网络请求错误", null);
            Logger.error(TAG, "no network");
            return;
        }

        // 强制刷新不请求缓存
        if (forceCache) {
            sendError(-1004, "网络请求错误", null);
            Logger.info(TAG, "forceFetchData");
            return;
        }

        String cacheKey = getCacheKey();
        // cacheKey为空的时候，不从缓存中查找
        if (TextUtils.isEmpty(cacheKey)) {
            sendError(-1004, "网络请求错误", null);
            Logger.info(TAG, "cache key is null");
            return;
        }

        byte[] data = readCache(cacheKey);
        if (data == null || data.length == 0) {
            sendError(-1004, "网络请求错误", null);
            Logger.info(TAG, "cache data is null");
            return;
        }
        ResultParser<T> parser = createParser();
        try {
            ResultParser.ParseResult<T> result = parser.parse(data);
            // Reported as code 0 with the parsed extra and data, whatever code the parser returns.
            sendResult(0, "获取成功", result.getExtra(), result.getData());
        } catch (Throwable e) {
            sendError(-1004, "网络请求错误", null);
        }
        Logger.info(TAG, "get from cache");
    }

    private byte[] readCache(String key) {
        if (TextUtils.isEmpty(key)) return null;
        // Expired entries are deleted on read and treated as missing, so loadFromCache reports
        // -1004 for them.
        if (CacheManager.getInstance().isExpired(cachePolicy.getCategory(), key)) {
            CacheManager.getInstance().delete(cachePolicy.getCategory(), key);
            return null;
        } else {
            byte[] data = CacheManager.getInstance().read(cachePolicy.getCategory(), key);
            return data;
        }
    }

    private void sendError(int code, String error, String extra) {
        sendResult(code, error, extra, null);
    }
    private void sendResult(final int code, final String message, final String extra, final T data) {
        DebugLog.info(TAG, "sendResult code:" + code + " message: " + message + " extra:" + extra);
        // isCancelled() is true before run() creates a request and after cancel(), so such results
        // are dropped silently.
        if (isCancelled()) {
            DebugLog.info(TAG, "user cancel");
            return;
        }

        final ResultCallback<T> callback = getCallback();
        if (callback == null) {
            DebugLog.debug(TAG, "callback is null，callback cancel");
            return;
        }
        if (handler == null) {// 回调线程为空则直接回调
            DebugLog.debug(TAG, "handler is null,在当前线程回调");
            callback.onResult(code, message, extra, data);
        } else {    // handler不为空则在设置的线程回调
            // The callback was captured in a local before posting, so a cancel() after this point
            // does not stop a result already queued on the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug(TAG, "handler is " + handler + ",在handler线程回调");
                    callback.onResult(code, message, extra, data);
                }
            });
        }
    }

    @Override
    public void cancel() {
        // Clearing the callback alone stops delivery: run() recreates httpRequest, so a cancel()
        // before run() still ends at the null-callback check in sendResult.
        callback = null;
        if (!isCancelled()) {
            httpRequest.cancel();
            httpRequest = null;
        }
    }

    /**
     * Null by default, which disables both cache reads and cache writes.
     */
    protected String getCacheKey() {
        return null;
    }

    protected abstract CgiModel.CgiProperties getReporter();

    protected ResultCallback<T> getCallback() {
        return callback;
    }

    public HttpResult getHttpResult() {
        return result;
    }

    protected abstract ResultParser<T> createParser();

    protected byte[] getRequestBody() {
        return null;
    }

    protected abstract String getUrl();

    public boolean isCancelled() {
        return httpRequest == null;
    }

    protected boolean requiresLogin() {
        return false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setNetworkEnabled(boolean enabled) {
        this.networkAvailable = enabled;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Error codes: -10003 login needed, -10001 empty URL, -1004 offline, HTTP failure or a parser
     * that throws, -1005 no response, -10002 no parser. Parser codes other than 0 pass through.
     */
    @Override
    public final void run() {    // 先释放之前未释放的请求
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
        // A fresh request clears the cancelled state, so isCancelled() is false from here until
        // cancel() is called.
        httpRequest = new HttpRequest();
        if (needLogin && !requiresLogin()) {
            sendError(-10003, "用户未登录", null);
            return;
        }

        String url = getUrl();
        Logger.info(TAG, "url:" + url);
        if (TextUtils.isEmpty(url)) {
            sendError(-10001, "URL 为空", null);
            return;
        }

        // Not connected: no request is made and the answer comes from loadFromCache, or -1004.
        if (!NetworkUtils.isConnected()) {
            loadFromCache();
            return;
        }

        String ex = null;
        result = null;
        try {
            if (retryCount == 0) {
                result = httpRequest.get(url);
            } else {
                result = httpRequest.post(url, getRequestBody());
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "e: " + e.getMessage());
            // Only the message is kept; it becomes the extra of the -1005 error below when no
            // result was produced.
            ex = e.getMessage();
        }

        if (result == null) {
            sendError(-1005, "网络请求异常", ex);
            return;
        }

        CgiModel.CgiProperties reporter = getReporter();
        // Reported with the raw result before success is checked, so failed HTTP responses are
        // reported too.
        if (reporter != null) {
            CgiModel.report(reporter.withResult(result));
        }

        if (result.isSuccess()) {
            ResultParser<T> parser = createParser();
            if (parser == null) {
                sendError(-10002, "没有解析器", null);
                return;
            }
            if (isCancelled()) {
                DebugLog.info(TAG, "user cancel");
                return;
            }
            ResultParser.ParseResult<T> parse;
            try {
                parse = parser.parse(result.data);
            } catch (Throwable e) {
                sendError(-1004, "网络请求错误", null);
                return;
            }
            if (parse.getCode() == 0) {
                sendResult(0, "获取成功", parse.getExtra(), parse.getData());
                // 保存缓存
                if (result.data != null && getCacheKey() != null) {
                    saveCache(getCacheKey(), result.data);
                }
            } else {
                sendError(parse.getCode(), "解析数据出错", parse.getExtra());
            }
        } else {
            sendError(-1004, "网络请求错误", result.errorMessage);
        }
    }
}
