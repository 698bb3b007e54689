package cn.zenrevik.base.http.ok;

import java.io.IOException;

import http.RequestTagsKt;
import network.NetInfo;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records on the request's tag how the call went out: its proxy type, the server it reached and
 * the protocol and TLS version used, and whether OkHttp had to follow up on the request.
 */
public class InstallHelper implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        RequestTag tag = RequestTagsKt.requestTag(request);
        if (tag != null) {
            String proxyType = tag.proxy() == null ? "DIRECT" : tag.proxy().type().name();
            String info = response.protocol().toString();
            if (response.handshake() != null) {
                info += " " + response.handshake().tlsVersion().javaName();
            }
            String address = request.url().host() + ":" + request.url().port();
            tag.recordConnection(proxyType, address, info, response.priorResponse() != null);
            NetInfo.ip = address;
        }
        return response;
    }
}
