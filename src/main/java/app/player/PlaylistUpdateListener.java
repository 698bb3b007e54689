/*
 * Callbacks for clearing the playlist and for a page of Music, with an end flag, page number and
 * total.
 */
package app.player;

import cn.zenrevik.base.bean.Music;
import java.util.ArrayList;
import app.listener.BaseListener;

public interface PlaylistUpdateListener extends BaseListener {
    void onPlaylistCleared();

    void onPlaylistPage(boolean isEnd, int page, int total, ArrayList<Music> musics);
}
