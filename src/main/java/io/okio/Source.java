package io.okio;

import java.io.Closeable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

/**
 * 接收字节输入流
 * 并且实现closeable接口等于一定要关闭
 */
public interface Source extends Closeable {

    /**
     * 从source中读取byteCount个字节并且写入到sink中
     * 并且返回读取的字节个数
     */
    long read(Buffer sink, long byteCount) throws IOException;

    /**
     * @see Timeout
     */
    Timeout timeout();

    /**
     * @see Closeable
     * Closes this stream and releases any system resources associated
     * with it. If the stream is already closed then invoking this
     * method has no effect.
     *
     * <p> As noted in {@link AutoCloseable#close()}, cases where the
     * close may fail require careful attention. It is strongly advised
     * to relinquish the underlying resources and to internally
     * <em>mark</em> the {@code Closeable} as closed, prior to throwing
     * the {@code IOException}.
     *
     */
    @Override
    void close() throws IOException;
}
