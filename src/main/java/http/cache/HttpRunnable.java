/*
 * Runs one HTTP request and hands a RequestResult to the subclass's onResult, either directly or
 * posted through a Handler. run() first tries loadCachedResult and falls back to CacheManager when
 * the network is down. Otherwise it fetches with HttpRequest, parses with parseResponse, and
 * writes successful bodies back to the cache under the CacheStrategy key. A TimeoutScheduler
 * callback aborts the request and delivers a timeout result. The atomic running flag, cleared by
 * compareAndSet in deliverResult, lets only the first of these deliveries through, and cancel()
 * blocks all later ones.
 */
package http.cache;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.model2.RequestResult;
import logging.Logger;
import task.Cancelable;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import http.HttpRequest;
import httpclient.TimeoutScheduler;
import cache.CacheConfig;
import cache.CacheManager;

public abstract class HttpRunnable<T> implements Runnable, Cancelable {
    /**
     * Set by fetchHttp before the blocking call so that cancel and onTimeout can abort it; it
     * stays null until the first fetch.
     */
    private HttpRequest request;
    private CacheStrategy cacheStrategy;
    /**
     * True from the start of run until the first delivery or cancel; it is the only gate deciding
     * whether a result reaches onResult.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    protected byte[] postData;
    /**
     * Nothing in this class resets this to false, so after cancel both run and deliverResult
     * return early.
     */
    private boolean cancelled = false;
    /**
     * When true, getCachedBytes refuses the cache and reports no network.
     */
    private boolean forceFetch = false;
    private CacheConfig cacheConfig = CacheConfig.DEFAULT;
    private boolean usePost = false;
    protected boolean ignoreCache = false;
    /**
     * Passed to every HttpRequest built by fetchHttp, so headers must be added before run.
     */
    Map<String, String> headers = new HashMap<>();
    private Handler handler = null;
    /**
     * startTime is captured when this runnable is constructed, not when run begins, so any delay
     * before run counts against the timeout.
     */
    private TimeoutScheduler.TimeoutCallback timeoutListener = new TimeoutScheduler.TimeoutCallback() {

        private final long startTime = SystemClock.elapsedRealtime();

        @Override
        public long getStartTime() {
            return startTime;
        }

        @Override
        public void onTimeout() {
            // A timeout that fires after a delivery or cancel finds running false and does
            // nothing.
            if (HttpRunnable.this.isRunning()) {
                String message = "链接超时: " + getTimeoutMs() + " ms";
                RequestResult<T> timeoutResult = new RequestResult<>();
                timeoutResult.setCode(2000);
                timeoutResult.setMessage("请求超时，请稍后重试");

                HttpResult httpResult = new HttpResult();
                httpResult.success = false;
                httpResult.code = -520;
                httpResult.message = message;
                httpResult.url = getUrl();
                timeoutResult.setHttpResult(httpResult);

                // The in-flight request, if any, is aborted before the timeout result goes out.
                HttpRequest r = getRequest();
                if (r != null) r.abort();


                Logger.info("TimeoutUtils", "onTimeout: " + timeoutResult);

                // This delivery clears running, so a result the network path produces afterwards
                // is dropped in deliverResult.
                deliverResult(handler, timeoutResult);
            }
        }

        @Override
        public long getTimeoutMs() {
            return HttpRunnable.this.getTimeoutMs();
        }

        @Override
        public boolean isActive() {
            return isRunning();
        }
    };

    public HttpRunnable() {

    }

    public HttpRunnable(Handler handler) {
        this.handler = handler;
    }

    /**
     * The scheduler can read the delay back through the callback's getTimeoutMs, so ms only gates
     * scheduling: zero or a negative value schedules nothing.
     */
    private void scheduleTimeout(int ms) {
        if (ms > 0) {
            TimeoutScheduler.getInstance().schedule(timeoutListener);
        }
    }


    /**
     * 无网络
     */
    private RequestResult<T> noNetworkResponse() {
        RequestResult<T> requestResult = new RequestResult<>();
        requestResult.setCode(1000);
        requestResult.setMessage("无网络");
        return requestResult;
    }

    /**
     * KwHttpRunnable 从缓存里请求
     */
    private void deliverFromCache() {
        // When getCachedBytes returns null it has already delivered a no-network result, so the
        // delivery below is then dropped by the running check. An empty array, as from an expired
        // entry, is delivered here.
        byte[] data = getCachedBytes();
        if (data == null || data.length == 0) {
            deliverResult(handler, noNetworkResponse());
            Logger.debug("KwHttpRunnable", "cache data is null");
            return;
        }

        RequestResult<T> responseResult = null;
        try {
            // A parser exception becomes a 3102 result instead of escaping run. A null from
            // parseResponse is delivered as-is on this path.
            responseResult = parseResponse(data);
        } catch (Throwable ee) {
            responseResult = new RequestResult<>();
            responseResult.setCode(3102);
            responseResult.setMessage("解析异常");
            responseResult.setExtra("e： " + ee.getMessage());
        }

        deliverResult(handler, responseResult);
        Logger.debug("KwHttpRunnable", "get from cache");
    }

    private void dispatchResult(RequestResult<T> result) {
        onResult(result);
    }

    /**
     * An empty key and an expired entry both yield an empty array, so callers treat them alike as
     * a miss. The expired entry is also removed from CacheManager.
     */
    private byte[] readCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return new byte[0];
        }

        boolean shouldIgnore = CacheManager.getInstance().isExpired(getCacheConfig().getCategory(), key);
        if (shouldIgnore) {
            CacheManager.getInstance().remove(getCacheConfig().getCategory(), key);
            return new byte[0];
        }
        return CacheManager.getInstance().read(getCacheConfig().getCategory(), key);
    }

    /*
     * 设置是否忽略缓存
     */
    public void setIgnoreCache(boolean isIgnoreCache) {
        ignoreCache = isIgnoreCache;
    }

    public void setPostData(byte[] data) {
        postData = data;
    }

    public void addHeader(String k, String v) {
        headers.put(k, v);
    }

    public void setUsePost(boolean usePost) {
        this.usePost = usePost;
    }

    protected boolean shouldSkip() {
        return false;
    }

    protected boolean isUsePost() {
        return usePost;
    }

    /**
     * The url parameter receives the strategy's cache key from cacheResponse. The body is stored
     * as a String decoded with the platform default charset, using the config's category and
     * lifetime.
     */
    protected void cacheData(String url, byte[] data) {
        Logger.debug("KwHttpRunnable", "cacheData, " + url);
        if (data != null) {
            CacheManager.getInstance().write(this.getCacheConfig().getCategory(), this.getCacheConfig().getLifetime(), this.getCacheConfig().getLifetimeUnit(), url, new String(data));

        } else {
            Logger.warn("KwHttpRunnable", " cacheData data is null");
        }

    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected byte[] buildPostData() {
        return postData;
    }

    @Override
    public void cancel() {
        // getUrl is a subclass method; the surrounding try keeps a throw from it from skipping the
        // abort.
        HttpRequest req = getRequest();
        if (req != null) {
            try {
                Logger.debug("KwHttpRunnable", "HttpRunnable cancel, url: " + getUrl());
            } catch (Exception e) {

            }

            req.abort();
        }

        // Clearing running also makes a pending onTimeout a no-op, and setting cancelled drops any
        // later normal delivery.
        running.set(false);
        cancelled = true;
    }

    protected void cacheResponse(byte[] data) {
        // Writing happens only when a strategy is set, caching is enabled and the key is
        // non-empty.
        if (cacheStrategy != null && cacheStrategy.isCacheEnabled()) {
            String cacheKey = cacheStrategy.getCacheKey();
            if (!TextUtils.isEmpty(cacheKey)) {
                cacheData(cacheKey, data);
            }
        }

    }

    public boolean isRunning() {
        return this.running.get();
    }

    /**
     * 传递结果信息，如果cancel了，则结果作废
     */
    protected void deliverResult(Handler handler, RequestResult<T> result) {
        // Only this field is cleared. A timeout already scheduled is stopped by onTimeout's
        // isRunning check once running goes false below.
        timeoutListener = null;
        if (result != null) {
            // Every result that gets this far is marked not cancelled, including the one run
            // created with cancelled true.
            result.setCancelled(false);
        }
        if (isCancelled()) {
            Logger.verbose("KwHttpRunnable", "[callBack] cancelled");
            return;
        }

        // compareAndSet lets one caller per run through. For example, if a timeout delivers first
        // and leaves running false, the network result arriving later returns here.
        if (!running.compareAndSet(true, false)) {
            Logger.verbose("KwHttpRunnable", "[callBack] not running, " + result);
            return;
        }

        Logger.info("KwHttpRunnable", "[callBack] result: " + result + ", handler:" + handler);

        // With a Handler, onResult runs on that Handler's thread; otherwise it runs synchronously
        // on whatever thread called deliverResult.
        if (handler != null) {
            handler.post(() -> dispatchResult(result));
        } else {
            onResult(result);
        }
    }

    /**
     * Subclass hook: a non-null result is delivered at once, and run skips the network entirely.
     */
    protected RequestResult<T> loadCachedResult() {
        return null;
    }

    protected HttpResult fetchHttp(String fullUrl) {
        HttpResult httpResult;
        HttpRequest request = new HttpRequest();
        request.addHeaders(headers);
        // This fixed 10000 ms request timeout is independent of getTimeoutMs, which only drives
        // the TimeoutScheduler callback.
        request.setTimeout(10000L);
        // Redirects and retries are switched off unless DeviceUtils2 allows tuning.
        if (!DeviceUtils2.isHttpTuningAllowed()) {
            request.setRedirectEnabled(false);
            request.setRetryEnabled(false);
        }
        this.request = request;
        if (isUsePost()) {
            // The body comes from buildPostData(), which returns the stored post data unless overridden.
            byte[] postData = buildPostData();
            Logger.info("KwHttpRunnable", "use post " + fullUrl + " getPostData " + postData);
            httpResult = request.post(fullUrl, postData);
        } else {
            httpResult = request.get(fullUrl);
        }
        return httpResult;
    }

    protected byte[] getCachedBytes() {
        // Each refusal (no strategy, caching disabled, forceFetch set, or an empty key) delivers a
        // no-network result itself and then returns null.
        if (cacheStrategy == null || !cacheStrategy.isCacheEnabled()) {
            deliverResult(handler, noNetworkResponse());
            Logger.warn("KwHttpRunnable", "no network");
            return null;
        }

        if (forceFetch) {
            deliverResult(handler, noNetworkResponse());
            Logger.info("KwHttpRunnable", "forceFetchData");
            return null;
        }

        String cacheKey = cacheStrategy.getCacheKey();
        if (TextUtils.isEmpty(cacheKey)) {
            deliverResult(handler, noNetworkResponse());
            Logger.debug("KwHttpRunnable", "cache key is null");
            return null;
        }
        return readCache(cacheKey);
    }

    protected CacheConfig getCacheConfig() {
        // Falls back to CacheConfig.DEFAULT when setCacheConfig was given null.
        if (cacheConfig == null) {
            cacheConfig = CacheConfig.DEFAULT;
        }
        return cacheConfig;
    }

    protected HttpRequest getRequest() {
        return request;
    }

    protected abstract int getTimeoutMs();

    protected abstract String getUrl();

    @Override
    public void run() {
        // A runnable cancelled before it starts does nothing and never calls onResult.
        if (isCancelled()) {
            Logger.info("KwHttpRunnable", "run cancelled");
            return;
        }
        // running is set before the timeout is scheduled, so a timeout that fires immediately
        // still finds isRunning true.
        running.set(true);

        long startTime = SystemClock.elapsedRealtime();
        int timeoutMs = getTimeoutMs();
        if (timeoutMs > 0) {
            scheduleTimeout(timeoutMs);
        }

        RequestResult<T> cachedResult = loadCachedResult();
        if (cachedResult != null) {
            deliverResult(handler, cachedResult);
            Logger.debug("KwHttpRunnable", "check, request complete time: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            return;
        }

        // With no network, the result comes only from the cache path.
        if (!NetworkUtils.isNetworkAvailable()) {
            deliverFromCache();
            Logger.debug("KwHttpRunnable", "no network, request complete time: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            return;
        }

        // Returning true ends run with no delivery, so onResult is called only if the timeout
        // later fires.
        if (shouldSkip()) return;

        String fullUrl = getUrl();
        Logger.debug("KwHttpRunnable", "http -> KwHttpRunnable-url:" + fullUrl);
        RequestResult<T> requestResult = new RequestResult<>();
        // It starts marked cancelled, and deliverResult resets the flag to false before dispatch.
        requestResult.setCancelled(true);
        if (TextUtils.isEmpty(fullUrl)) {
            requestResult.setCode(1001);
            requestResult.setMessage("URL错误");
            requestResult.setExtra("url: " + fullUrl);
            deliverResult(handler, requestResult);
            Logger.debug("KwHttpRunnable", "url is null, request complete time: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            return;
        }

        HttpResult httpResult = null;
        try {
            httpResult = fetchHttp(fullUrl);
        } catch (Throwable e) {
            Logger.debug("KwHttpRunnable", "fetch e: " + e);
        }

        if (httpResult == null) {
            Logger.debug("KwHttpRunnable", "http -> httpResult is null");
            requestResult.setCode(2000);
            requestResult.setMessage("httpResult is null");
            deliverResult(handler, requestResult);
            return;
        }
        requestResult.setHttpResult(httpResult);
        // The strategy sees every non-null HttpResult, success or failure, unless cancel ran
        // first.
        if (cacheStrategy != null && !cancelled) {
            cacheStrategy.onResult(httpResult);
        }

        if (!httpResult.success) {
            // 请求失败
            requestResult.setCode(2000);
            requestResult.setMessage(httpResult.message);
            requestResult.setExtra(String.valueOf(httpResult.code));
            deliverResult(handler, requestResult);
            Logger.debug("KwHttpRunnable", "request result fail, request complete time: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            Logger.debug("KwHttpRunnable", "http -> httpResult is fail code:" + httpResult.code + " msg:" + httpResult.message);
            return;
        }

        byte[] bodyRawData = httpResult.data;
        // A successful response with a missing or empty body is reported as 1003 without being
        // parsed, since parseResponse requires a non-null array.
        if (bodyRawData == null || bodyRawData.length <= 0) {
            // 服务器返回数据为空
            requestResult.setCode(1003);
            requestResult.setMessage("服务器返回数据异常");
            requestResult.setExtra("data 为空");
            deliverResult(handler, requestResult);
            Logger.debug("KwHttpRunnable", "request complete time: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            return;
        }

        RequestResult<T> responseResult = null;
        try {
            responseResult = parseResponse(bodyRawData);
        } catch (Throwable ee) {
            responseResult = new RequestResult<T>();
            responseResult.setCode(3102);
            responseResult.setMessage("解析异常");
            responseResult.setExtra("e： " + ee.getMessage());
        }

        // A parser that returns null yields 3000, while one that throws has already been mapped to
        // 3102 above.
        if (responseResult == null) {
            // 解析失败
            requestResult.setCode(3000);
            requestResult.setMessage("解析器返回空");
            deliverResult(handler, requestResult);
            Logger.debug("KwHttpRunnable", "request complete time: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            return;
        }

        responseResult.setHttpResult(httpResult);
        // Only a result with code 0, non-null data and isSuccess writes the raw body to the cache,
        // so failures never overwrite an entry.
        if (responseResult.getCode() == 0 && responseResult.getData() != null && responseResult.isSuccess()) {
            cacheResponse(bodyRawData);
        }

        deliverResult(handler, responseResult);
        Logger.debug("KwHttpRunnable", "request complete time: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }

    /**
     * Receives the single delivered result, on the Handler's thread when a Handler is set.
     */
    protected abstract void onResult(RequestResult<T> requestResult);

    protected abstract RequestResult<T> parseResponse(@NonNull byte[] data);

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCacheStrategy(CacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }
}
