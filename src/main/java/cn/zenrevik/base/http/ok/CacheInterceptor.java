package cn.zenrevik.base.http.ok;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Response caching of the HTTP client. Created by the network part with only what the client
 * calls: it passes requests on unchanged (the cache itself is the download part's).
 */
public class CacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
