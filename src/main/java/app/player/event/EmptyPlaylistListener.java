/*
 * A no-op MusicListExtListener: every list event, from loading and syncing to renames, moves,
 * diffs and replacement, has an empty body, so a subclass overrides only the playlist events it
 * handles.
 */
package app.player.event;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

import java.util.List;

import app.player.MusicListExtListener;

public class EmptyPlaylistListener implements MusicListExtListener
{

    @Override
    public void onListLoaded() {}

    @Override
    public void onListMusicAdded(String listId, List<Music> musics) {}

    @Override
    public void onListName(String listId) {}

    @Override
    public void onListDiff(String listId, List<Music> srcList,
            List<Music> dstList) {}

    @Override
    public void onListRenamed(String listId, String dstName) {}

    @Override
    public void onListEmpty() {}

    @Override
    public void onListDeleted(String listId) {}

    @Override
    public void onListMusicMoved(String listId, List<Music> musics,
            int dstCategory) {}

    @Override
    public void onListCreated(String listId) {}

    @Override
    public void onListSynced() {}

    /**
     * The replacing MusicList is dropped and nothing keeps it, so a subclass that needs it must
     * store it itself.
     */
    @Override
    public void onListReplaced(MusicList melon) {}

}
