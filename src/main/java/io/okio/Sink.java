package io.okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

/**
 * 接收字节流
 */
public interface Sink extends Closeable, Flushable {

    /**
     * 写字节数据到buffer中
     */
    void write(Buffer source, long byteCount) throws IOException;

    /**
     * 刷新数据到最底层
     */
    @Override
    void flush() throws IOException;

    /**
     * 超时
     */
    Timeout timeout();

    /**
     * 关闭
     */
    @Override
    void close() throws IOException;
}
