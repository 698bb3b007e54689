package cn.zenrevik.base.http;

import java.nio.charset.Charset;

/**
 * Outcome of one HTTP exchange: status, body bytes and timing. success, isOk and isSuccess are one
 * flag, set when the server answered with a 2xx status.
 */
public class HttpResult {
    public boolean success = false;
    public int code = -1;
    public int statusCode = -1;
    public String message;
    public String url;
    /** The address a redirect led to, when one was followed. */
    public String url302;
    public byte[] data;
    public String contentType;
    public long startTime;
    public long totalTime;
    public long waitTime;
    public long readTime;
    public String proxyType;
    public String address = "";
    public int retryFlag;
    public String extraInfo;
    public String connectionInfo;
    public long proxyConnectTime;
    public long proxyTransferTime;
    public String requestTag;
    public String requestInfo;
    public int errorCode;
    public String errorMessage;
    public String errorInfo;

    public boolean isOk() {
        return success;
    }

    public void setOk(boolean ok) {
        success = ok;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The body as UTF-8 text, or null without a body. */
    public String getContent() {
        return getContent("UTF-8");
    }

    public String getContent(String charset) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, Charset.forName(charset == null ? "UTF-8" : charset));
        } catch (RuntimeException e) {
            return new String(data);
        }
    }

    public String getBody() {
        return getContent();
    }

    public String body() {
        return getContent();
    }

    public String dataToString() {
        return dataToString(null);
    }

    /** The body decoded with the given charset name (UTF-8 when null); an empty string without a body. */
    public String dataToString(String charset) {
        String content = getContent(charset);
        return content == null ? "" : content;
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", success=" + success + ", message=" + message + ", url=" + url
                + ", length=" + (data == null ? 0 : data.length) + ", totalTime=" + totalTime + "}";
    }
}
