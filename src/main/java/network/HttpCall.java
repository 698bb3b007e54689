package network;

import okhttp3.Call;

/**
 * One HTTP call handed to a listener.
 */
public class HttpCall {
    private final Call call;

    public HttpCall(Call call) {
        this.call = call;
    }

    public String getUrl() {
        return call.request().url().toString();
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
