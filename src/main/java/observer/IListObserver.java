package observer;

import java.util.List;

import app.player.MusicListListener;
import cn.zenrevik.base.bean.Music;

/**
 * List changes for the now-playing page, under ObserverKeys.OBSERVER_LIST. The list store sends
 * them as MusicListListener callbacks; a list's removed and added songs are handed on as
 * onListChanged, the other callbacks are not needed here.
 */
public interface IListObserver extends MusicListListener {
    void onListChanged(String action, List<Music> musics, List<Music> cloudMusics);

    default void onListDiff(String listName, List<Music> removed, List<Music> added) { onListChanged(listName, removed, added); }

    default void onListCreated(String listName) { }

    default void onListDeleted(String listName) { }

    default void onListEmpty() { }

    default void onListLoaded() { }

    default void onListName(String name) { }

    default void onListRenamed(String oldName, String newName) { }

    default void onListSynced() { }
}
