/*
 * Wraps a ResponseCallback so it can be dropped with clear(), after which getCallback() returns
 * null.
 */
package app.prinedor;

public class CallbackHolder<T> {

    private ResponseCallback<T> callback;

    public CallbackHolder(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public void clear() {
        this.callback = null;
    }

    public ResponseCallback<T> getCallback() {
        return callback;
    }
}
