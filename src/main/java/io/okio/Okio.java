package io.okio;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Okio的入口
 */
public final class Okio {

    /**
     * The socket overloads can throw IOException; the InputStream overload cannot.
     */
    public static final Sink sink(Socket socket) throws IOException {
        Sink result = JvmOkio.sink(socket);
        return result;
    }

    public static final Source source(Socket socket) throws IOException {
        Source result = JvmOkio.source(socket);
        return result;
    }

    public static final Source source(InputStream stream) {
        Source result = JvmOkio.source(stream);
        return result;
    }

    /**
     * Turns a raw Sink into a buffered one. The overload is chosen by the argument's static type.
     */
    public static final BufferedSink buffer(Sink sink) {
        BufferedSink result = CommonOkio.buffer(sink);
        return result;
    }

    public static final BufferedSource buffer(Source source) {
        BufferedSource result = CommonOkio.buffer(source);
        return result;
    }

    /**
     * Only passes the error to JvmOkio; no handling happens here.
     */
    public static final boolean isAndroidGetsocketnameError(AssertionError e) {
        boolean result = JvmOkio.isAndroidGetsocketnameError(e);
        return result;
    }
}
