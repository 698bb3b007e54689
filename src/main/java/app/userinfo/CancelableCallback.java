/*
 * Starts an operation that reports through a ResultCallback and can be cancelled.
 */
package app.userinfo;

public interface CancelableCallback {
    void start(ResultCallback cb);
    void cancel();
}
