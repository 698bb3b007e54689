package cloudtask;

import android.os.Handler;

import app.http.HttpRequestTask;
import callback.ResultCallback;
import player.model.BaseCgiParam;

/**
 * Fetches a page of a cloud song list. Changes must be seen at once, so the answer is never served
 * from or written to the response cache.
 */
public class ChangedListRequestTask<T> extends HttpRequestTask<T> {
    public ChangedListRequestTask(Handler handler, BaseCgiParam param, ResultCallback<T> callback) {
        super(handler, param, callback);
        cacheEnabled = false;
    }
}
