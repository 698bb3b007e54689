/*
 * Adds Okio buffering to this package's Sink and Source. Each buffer call wraps the package stream
 * in an anonymous okio stream that forwards every call and lets Okio.buffer put its buffered
 * stream on top. It then wraps that in RealSink or RealSource, which implement this package's
 * buffered interfaces by forwarding each method to Okio's. Written bytes therefore sit in Okio's
 * buffer until flush, close or Okio's own emit pass them down to the package Sink. Reads pull from
 * the package Source into Okio's buffer in chunks.
 */
package io.okio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.Timeout;

/**
 * Buffering for this package's Sink and Source, done by Okio's own buffered streams.
 */
final class CommonOkio {

    private CommonOkio() {
    }

    static BufferedSink buffer(final Sink sink) {
        // The adapter only forwards; buffering, and flushing the buffer before close, are done by
        // Okio's buffered sink above it.
        return new RealSink(okio.Okio.buffer(new okio.Sink() {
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
        }));
    }

    static BufferedSource buffer(final Source source) {
        // Okio's buffered source calls read here to refill its buffer, and may ask for more bytes
        // than the caller wanted.
        return new RealSource(okio.Okio.buffer(new okio.Source() {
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
        }));
    }

    /**
     * Write methods return this RealSink rather than Okio's sink, so chained calls stay on this
     * package's type.
     */
    private static final class RealSink implements BufferedSink {
        private final okio.BufferedSink d;

        RealSink(okio.BufferedSink d) {
            this.d = d;
        }

        public Buffer buffer() {
            // The live buffer: bytes put there directly go out only on a later flush or emit.
            return d.getBuffer();
        }

        public BufferedSink write(byte[] source) throws IOException {
            d.write(source);
            return this;
        }

        public BufferedSink writeInt(int i) throws IOException {
            d.writeInt(i);
            return this;
        }

        public BufferedSink writeIntLe(int i) throws IOException {
            d.writeIntLe(i);
            return this;
        }

        public BufferedSink writeUtf8(String string) throws IOException {
            d.writeUtf8(string);
            return this;
        }

        public BufferedSink write(byte[] source, int offset, int byteCount) throws IOException {
            d.write(source, offset, byteCount);
            return this;
        }

        public BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException {
            d.writeUtf8(string, beginIndex, endIndex);
            return this;
        }

        public BufferedSink writeLong(long l) throws IOException {
            d.writeLong(l);
            return this;
        }

        public BufferedSink writeByte(int b) throws IOException {
            d.writeByte(b);
            return this;
        }

        public BufferedSink writeByteString(ByteString byteString) throws IOException {
            d.write(byteString);
            return this;
        }

        /**
         * Moves byteCount bytes out of source into this sink's buffer; it fails if source holds
         * fewer.
         */
        public void write(Buffer source, long byteCount) throws IOException {
            d.write(source, byteCount);
        }

        public int write(ByteBuffer src) throws IOException {
            // Takes all remaining bytes of src and returns how many were taken.
            return d.write(src);
        }

        public void flush() throws IOException {
            // Pushes everything buffered down to the package Sink, then flushes it.
            d.flush();
        }

        public Timeout timeout() {
            return d.timeout();
        }

        public boolean isOpen() {
            return d.isOpen();
        }

        public void close() throws IOException {
            // Okio writes out what is still buffered before closing the package Sink.
            d.close();
        }
    }

    private static final class RealSource implements BufferedSource {
        private final okio.BufferedSource d;

        RealSource(okio.BufferedSource d) {
            this.d = d;
        }

        public Buffer buffer() {
            return d.getBuffer();
        }

        public void require(long byteCount) throws IOException {
            // Throws EOFException if the source ends before byteCount bytes are buffered; request
            // returns false for the same case.
            d.require(byteCount);
        }

        public boolean request(long byteCount) throws IOException {
            return d.request(byteCount);
        }

        public BufferedSource peek() {
            // The peeked source reads ahead without consuming bytes from this one, and stays valid
            // only until this source is read or closed.
            return new RealSource(d.peek());
        }

        public InputStream inputStream() {
            return d.inputStream();
        }

        public String readUtf8Line(long limit) throws IOException {
            // Strict: throws EOFException when no newline comes within limit bytes, unlike
            // readUtf8Line, which returns an unterminated last line and null at the end.
            return d.readUtf8LineStrict(limit);
        }

        public long indexOf(byte b) throws IOException {
            return d.indexOf(b);
        }

        public long size() {
            // Counts only bytes already buffered, not what the source still holds, so it can be 0
            // before anything is read.
            return d.getBuffer().size();
        }

        /** A copy of what is buffered, which reading leaves untouched. */
        public Buffer peekBuffer() {
            return d.getBuffer().copy();
        }

        public ByteString readByteString(long byteCount) throws IOException {
            return d.readByteString(byteCount);
        }

        public byte[] readByteArray(long byteCount) throws IOException {
            return d.readByteArray(byteCount);
        }

        public byte[] readAllBytes() throws IOException {
            return d.readByteArray();
        }

        /**
         * Returns -1 when the bytes are not found before the source ends.
         */
        public long indexOfByteString(ByteString bytes) throws IOException {
            return d.indexOf(bytes);
        }

        public boolean exhausted() throws IOException {
            return d.exhausted();
        }

        public long indexOfElement(ByteString targetBytes) throws IOException {
            // Finds the first byte that equals any byte of targetBytes, or -1 if there is none.
            return d.indexOfElement(targetBytes);
        }

        public byte readByte() throws IOException {
            return d.readByte();
        }

        public int readInt() throws IOException {
            // Big-endian, as are readLong and readShort.
            return d.readInt();
        }

        public long readLong() throws IOException {
            return d.readLong();
        }

        public short readShort() throws IOException {
            return d.readShort();
        }

        public String readUtf8(long byteCount) throws IOException {
            return d.readUtf8(byteCount);
        }

        public String readString(long byteCount, Charset charset) throws IOException {
            return d.readString(byteCount, charset);
        }

        public void skip(long byteCount) throws IOException {
            d.skip(byteCount);
        }

        public String readUtf8Line() throws IOException {
            return d.readUtf8Line();
        }

        public int select(Options options) throws IOException {
            // Returns the index of the option that matches the next bytes and consumes them, or -1
            // with nothing consumed.
            return d.select(options);
        }

        public long read(Buffer sink, long byteCount) throws IOException {
            // Returns -1 once the source is exhausted.
            return d.read(sink, byteCount);
        }

        public int read(ByteBuffer dst) throws IOException {
            return d.read(dst);
        }

        public Timeout timeout() {
            return d.timeout();
        }

        public boolean isOpen() {
            return d.isOpen();
        }

        public void close() throws IOException {
            d.close();
        }
    }
}
