package network;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The response of an {@link HttpCall} handed to a listener.
 */
public class HttpResponse {
    private final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public int getCode() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public String getHeader(String name) {
        return response.header(name);
    }

    /** The whole body; read once. */
    public byte[] getBody() throws IOException {
        ResponseBody body = response.body();
        return body == null ? new byte[0] : body.bytes();
    }

    public void close() {
        response.close();
    }
}
