package io.okio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Options;

/**
 * 通过对byte进行缓存来读取字符源
 */
public interface BufferedSource extends Source, ReadableByteChannel {
    /**
     * 返回缓存中读取的字节，不包括更多的
     */
    Buffer buffer();

    /**
     * 确认数量的buffer已经足够，如果不足则抛出异常
     */
    void require(long byteCount) throws IOException;

    /**
     * Unlike require, a shortfall is reported through the return value instead of an exception.
     */
    boolean request(long byteCount) throws IOException;

    BufferedSource peek();

    InputStream inputStream();

    /**
     * 读取并且移除所有的字节，通过下一行划分字节
     */
    String readUtf8Line(long limit) throws IOException;

    long indexOf(byte b) throws IOException;

    /**
     * buffer size
     */
    long size() throws IOException;

    Buffer peekBuffer();

    /**
     * 返回当前byteString
     */
    ByteString readByteString(long byteCount) throws IOException;

    /**
     * Reads exactly byteCount bytes; readAllBytes takes everything that remains.
     */
    byte[] readByteArray(long byteCount) throws IOException;

    byte[] readAllBytes() throws IOException;

    long indexOfByteString(ByteString bytes) throws IOException;

    /**
     * Lets callers test for the end of input before reading.
     */
    boolean exhausted() throws IOException;
    long indexOfElement(ByteString targetBytes) throws IOException;

    /**
     * 读取一个字节
     */
    byte readByte() throws IOException;

    /**
     * 读取4个字节的大尾端形式读取整数
     */
    int readInt() throws IOException;

    /**
     * 同上
     */
    long readLong() throws IOException;

    /**
     * 同上
     */
    short readShort() throws IOException;

    /**
     * readUtf8 always decodes as UTF-8; readString uses the charset it is given.
     */
    String readUtf8(long byteCount) throws IOException;

    String readString(long byteCount, Charset charset) throws IOException;

    /**
     * 跳过byteCount个数
     */
    void skip(long byteCount) throws IOException;

    /**
     * Read and return a line of text up to {@code \r\n}, {@code \n}, or the end of the stream. Consumes
     * the line delimiter if present.
     * <p>
     * 读取并返回一行，必须要声明\n,或\r\n
     */
    String readUtf8Line() throws IOException;

    /**
     * 如果buffer中找到当前字节，则读取并且返回，找到字节则返回指定的下标
     */
    int select(Options options) throws IOException;
}
