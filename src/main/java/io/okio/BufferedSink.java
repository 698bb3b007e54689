/*
 * Declares a buffered byte sink that is also an NIO writable channel and exposes its internal
 * Buffer. Each write method returns the sink itself, so calls can be chained.
 */
package io.okio;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;

/**
 * 用于写的缓存字节源
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    /**
     * Returns this sink's internal buffer.
     */
    Buffer buffer();

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink writeIntLe(int i) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    /**
     * Writes byteCount bytes of source, starting at offset.
     */
    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException;

    BufferedSink writeLong(long l) throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    @Override
    void flush() throws IOException;

    //根据byteString的size来写对应长度的数据
    BufferedSink writeByteString(ByteString byteString) throws IOException;
}
