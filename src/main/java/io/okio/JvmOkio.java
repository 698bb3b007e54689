/*
 * Opens Okio's socket and stream sources and sinks and presents them as this package's Sink and
 * Source: each factory calls Okio, then wrap forwards every call to the Okio stream unchanged.
 */
package io.okio;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import okio.Buffer;
import okio.Timeout;

/**
 * The JVM sources and sinks of Okio's entry: Okio's own streams, seen through this package's
 * Sink and Source.
 */
final class JvmOkio {

    private JvmOkio() {
    }

    static Sink sink(Socket socket) throws IOException {
        return wrap(okio.Okio.sink(socket));
    }

    static Source source(Socket socket) throws IOException {
        return wrap(okio.Okio.source(socket));
    }

    static Source source(InputStream stream) {
        return wrap(okio.Okio.source(stream));
    }

    /**
     * Forwards to Okio's check for Android's getsockname AssertionError.
     */
    static boolean isAndroidGetsocketnameError(AssertionError e) {
        return okio.Okio.isAndroidGetsocknameError(e);
    }

    /**
     * The reverse of CommonOkio's adapters: no buffering happens here, so every write reaches the
     * Okio sink directly, and close closes it.
     */
    static Sink wrap(final okio.Sink sink) {
        return new Sink() {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                sink.write(source, byteCount);
            }

            @Override
            public void flush() throws IOException {
                sink.flush();
            }

            @Override
            public Timeout timeout() {
                return sink.timeout();
            }

            @Override
            public void close() throws IOException {
                sink.close();
            }
        };
    }

    /**
     * read returns whatever the Okio source returns, including -1 at its end.
     */
    static Source wrap(final okio.Source source) {
        return new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                return source.read(sink, byteCount);
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }
}
