package cn.zenrevik.base.http.ok;

import java.io.IOException;

import cn.zenrevik.base.util.NetworkUtils;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers a request with an error response, without sending it, while the device has no network.
 */
public class NetworkInterceptor implements Interceptor {
    /** The status of the error responses made here. */
    public static final int ERROR_CODE = 1002;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetworkUtils.isNetworkAvailable()) {
            return createErrorResponse(request, null, "network unavailable");
        }
        return chain.proceed(request);
    }

    /**
     * A failed response for request: status {@link #ERROR_CODE}, or that of cause when given, with
     * message as its message and an empty body.
     */
    public static Response createErrorResponse(Request request, Response cause, String message) {
        return new Response.Builder()
                .request(request)
                .protocol(cause != null ? cause.protocol() : Protocol.HTTP_1_1)
                .code(cause != null ? cause.code() : ERROR_CODE)
                .message(message == null ? "" : message)
                .body(ResponseBody.create(new byte[0], MediaType.parse("text/plain")))
                .build();
    }
}
