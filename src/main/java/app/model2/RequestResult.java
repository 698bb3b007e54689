/*
 * Generic carrier for the outcome of a request: a code, message, extra text, typed data and the
 * underlying HttpResult, plus success and cancelled flags. A new instance reads as a success, with
 * code 0, message "success" and success true, until setters change it.
 */
package app.model2;

import cn.zenrevik.base.http.HttpResult;

public class RequestResult<T> {
    private int code = 0;
    private String message = "success";
    private String extra;
    public long timestamp;
    public String tag;
    private long elapsed = 0;
    private T data;

    /**
     * Kept separately from code; isOk does not read this flag.
     */
    private boolean success = true;
    private boolean cancelled = false;
    private HttpResult httpResult;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    public HttpResult getHttpResult() {
        return httpResult;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setHttpResult(HttpResult httpResult) {
        this.httpResult = httpResult;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isOk(){
        // The result depends on code alone. For example, setSuccess(false) with code left at 0
        // still gives true.
        return code == 0;
    }

    @Override
    public String toString() {
        // data and httpResult are left out of this text.
        return "code: " + code + " message: "+ message + " extra: " + extra;
    }
}
