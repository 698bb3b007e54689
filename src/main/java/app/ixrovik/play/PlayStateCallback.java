/*
 * Callback for subscription-state changes, plus a separate onEmpty notification.
 */
package app.ixrovik.play;

public interface PlayStateCallback {
    void onSubscribeChanged(boolean subscribe);

    void onEmpty();
}
