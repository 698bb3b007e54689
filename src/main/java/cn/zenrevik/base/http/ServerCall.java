package cn.zenrevik.base.http;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import app.http.HttpRequestTask;
import app.model2.RequestResult;
import callback.ResultCallback;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.UrlManagerUtils;
import parser.ResponseParser;
import player.model.BaseCgiParam;

/**
 * Runs one call to the app's server through the app's request task: GET path with the query on
 * the network pool, the answer parsed by parser and handed to callback on the main thread. Such
 * calls are not cached.
 */
public final class ServerCall {
    private ServerCall() {
    }

    public static <T> HttpRequestTask<T> get(String path, Map<String, Object> query, ResponseParser<T> parser,
                                             ResultCallback<T> callback) {
        return start(UrlManagerUtils.buildUrl(path, query), null, parser, callback);
    }

    /** POSTs body as JSON when it is not null, else GETs url. */
    public static <T> HttpRequestTask<T> start(String url, String body, ResponseParser<T> parser,
                                               ResultCallback<T> callback) {
        HttpRequestTask<T> task = new HttpRequestTask<T>(new Handler(Looper.getMainLooper()), new BaseCgiParam(), callback) {
            {
                cacheEnabled = false;
            }

            @Override
            protected String getUrl() {
                return url;
            }

            @Override
            protected RequestResult<T> parseResponse(byte[] data) {
                return parser.parse(data);
            }
        };
        if (body != null) {
            task.setUsePost(true);
            task.setPostData(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            task.addHeader("Content-Type", "application/json");
        }
        KwThreadPool.runJob(KwThreadPool.JobType.NET, task);
        return task;
    }
}
