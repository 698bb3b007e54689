package cn.zenrevik.base.http.ok;

import java.io.IOException;
import java.util.Map;

import http.RequestTagsKt;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the headers kept on the request's tag (where the session's setHeader stores them) onto the
 * request itself.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestTag tag = RequestTagsKt.requestTag(request);
        if (tag == null || tag.headers().isEmpty()) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : tag.headers().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
