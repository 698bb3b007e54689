/*
 * Callbacks for a loaded playlist carrying a BindResult, and for a refresh request.
 */
package app.player;

import app.model2.BindResult;
import app.listener.BaseListener;

public interface PlaylistListener extends BaseListener {
    void onPlaylistLoaded(BindResult bindResult);

    void onPlaylistRefresh();
}
