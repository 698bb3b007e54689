/*
 * Runs one HTTP request described by a request parameter and hands the parsed result to a
 * callback. The constructor installs a cache strategy that keys the cache by the parameter and,
 * after each result, reports the parameter's CGI properties when it has any. getUrl builds a
 * signed URL for the two signed parameter kinds and the plain URL otherwise, and parseResponse
 * picks a parser for the parameter through ParserFactory. The base runnable drives these hooks.
 * cancel clears the listener, so a result that arrives later is dropped.
 */
package app.http;

import android.os.Handler;
import android.text.TextUtils;

import account.PlayerManager;

import app.model2.RequestResult;

import app.music.request.KeyedRequest;

import logging.Logger;

import callback.ResultCallback;

import cgi.CgiModel;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.util.CacheUtils;
import cn.zenrevik.base.util.UrlManagerUtils;

import parser.ParserFactory;
import parser.ResponseParser;

import http.cache.CacheStrategy;
import http.cache.HttpRunnable;

import player.model.BaseCgiParam;
import player.model.SignedCgiParam;
import player.model.SignedPostCgiParam;

import userinfo.UserInfoHelper;

public class HttpRequestTask<T> extends HttpRunnable<T> {
    private BaseCgiParam request2;
    /**
     * Read once, when the task is built; the cache strategy returns this field, so changing it
     * affects only this task.
     */
    protected boolean cacheEnabled = CacheUtils.isCacheEnabled();
    private ResultCallback<T> listener;

    public HttpRequestTask(BaseCgiParam request, ResultCallback<T> listener) {
        this(null, request, listener);
    }


    public HttpRequestTask(Handler handler, BaseCgiParam request, ResultCallback<T> l) {
        super(handler);
        this.request2 = request;
        this.listener = l;
        setCacheStrategy(new CacheStrategy() {
            @Override
            public boolean isCacheEnabled() {
                return cacheEnabled;
            }

            @Override
            public void onResult(HttpResult httpResult) {
                // request is the constructor argument captured here; a null parameter or null
                // properties skip reporting.
                if (request == null) {
                    return;
                }
                CgiModel.CgiProperties cgiProperties = request.getCgiProperties();
                if (cgiProperties == null) {
                    return;
                }
                CgiModel.report(cgiProperties.parse(httpResult));
            }

            @Override
            public String getCacheKey() {
                return CacheUtils.buildCacheKey(request);
            }
        });
    }

    /**
     * The listener is cleared after the base cancel, so onResult below only logs for a cancelled
     * task.
     */
    @Override
    public void cancel() {
        super.cancel();
        listener = null;
    }

    /**
     * With the cache ignored and no user logged in, returns code 3006 without reading the cache.
     */
    @Override
    protected RequestResult<T> loadCachedResult() {
        if (ignoreCache && !UserInfoHelper.isLoggedIn()) {
            RequestResult<T> result = new RequestResult<>();
            result.setCode(3006);
            result.setMessage("用户未登录");
            return result;
        }
        return super.loadCachedResult();
    }

    @Override
    protected int getTimeoutMs() {
        return PlayerManager.getInstance().getTimeoutMs();
    }

    /**
     * A preset postData takes precedence over the body the base class would build.
     */
    @Override
    protected byte[] buildPostData() {
        if (postData != null) {
            return postData;
        }
        return super.buildPostData();
    }

    @Override
    protected String getUrl() {
        // signed params get a signed URL; fall back to the plain URL when none is built
        String signedUrl = "";
        if (request2 instanceof SignedCgiParam || request2 instanceof SignedPostCgiParam) {
            signedUrl = UrlManagerUtils.buildSignedUrl(request2);
        }
        if (TextUtils.isEmpty(signedUrl)) {
            return UrlManagerUtils.buildUrl(request2);
        }
        return signedUrl;
    }

    /**
     * The listener is null after cancel, in which case the result is only logged.
     */
    @Override
    protected void onResult(RequestResult<T> result) {
        if (listener != null) {
            listener.onResult(result);
        }
        Logger.d("KwHttpRunnable", "onResult-listener:" + listener);
    }

    @Override
    protected RequestResult<T> parseResponse(byte[] data) {
        ResponseParser<T> parser =
                (ResponseParser<T>) ParserFactory.create(request2);
        RequestResult<T> result;
        // With no parser for this parameter, a KeyedRequest result with code 3002 carries the
        // parameter text in its extra field.
        if (parser == null) {
            result = new KeyedRequest<>();
            result.setCode(3002);
            result.setMessage("没有支持的解析器");
            result.setExtra("param: " + request2);
        } else {
            result = parser.parse(data);
        }
        return result;
    }
}
