/*
 * Callbacks for named music lists: creation, deletion, renaming and a name report. onListDiff
 * carries the removed and added Music, and the empty, loaded and synced signals take no arguments.
 */
package app.player;

import cn.zenrevik.base.bean.Music;
import java.util.List;
import app.listener.BaseListener;

public interface MusicListListener extends BaseListener {
    void onListCreated(String listName);

    void onListDeleted(String listName);

    void onListDiff(String listName, List<Music> removed, List<Music> added);

    void onListEmpty();

    void onListLoaded();

    void onListName(String name);

    void onListRenamed(String oldName, String newName);

    void onListSynced();
}
