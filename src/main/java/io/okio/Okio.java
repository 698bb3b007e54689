/*
 * Static entry points that turn sockets and input streams into raw Source and Sink objects, and
 * wrap sources and sinks in buffered ones. Each call delegates to JvmOkio or CommonOkio.
 */
package io.okio;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Okio的入口
 */
public final class Okio {

    public static final Sink sink(Socket socket) throws IOException {
        return JvmOkio.sink(socket);
    }

    public static final Source source(Socket socket) throws IOException {
        return JvmOkio.source(socket);
    }

    public static final Source source(InputStream stream) {
        return JvmOkio.source(stream);
    }

    public static final BufferedSink buffer(Sink sink) {
        return CommonOkio.buffer(sink);
    }

    public static final BufferedSource buffer(Source source) {
        return CommonOkio.buffer(source);
    }

    /**
     * Lets callers tell an AssertionError that JvmOkio recognises as the Android getsockname
     * failure apart from other assertion errors.
     */
    public static final boolean isAndroidGetsocketnameError(AssertionError e) {
        return JvmOkio.isAndroidGetsocketnameError(e);
    }
}
