package app.player;

import app.listener.BaseListener;

/**
 * Asked to call the page's JavaScript function named callback with param.
 */
public interface MarkerListener extends BaseListener {
    void call(String callback, String param);
}
