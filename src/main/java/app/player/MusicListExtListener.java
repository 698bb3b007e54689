/*
 * Extends MusicListListener, so implementers also handle every base list event; it adds callbacks
 * for songs added to or moved within a named list, and for replacing a list.
 */
package app.player;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import java.util.List;

public interface MusicListExtListener extends MusicListListener {
    void onListMusicAdded(String listName, List<Music> musics);

    void onListMusicMoved(String listName, List<Music> musics, int position);

    void onListReplaced(MusicList musicList);
}
