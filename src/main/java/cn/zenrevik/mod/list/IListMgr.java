/*
 * Contract for a music list manager: it looks up lists by id, name or type, adds, inserts, moves
 * and removes songs, and renames, hides, sorts, deletes and saves lists. Most methods address a
 * list by its name string. Mutators return either a boolean or an int, whose meaning the interface
 * leaves to its implementations.
 */
package cn.zenrevik.mod.list;

import androidx.annotation.Nullable;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.unkeep.mod.list.MusicListInner;

import java.util.Collection;
import java.util.List;

import app.player.control.Player;

public interface IListMgr extends Player {
    public enum NameErrorType {
        OK, EMPTY, TOO_LONG, ILLEGAL_CHAR, EXISTS_NAME, OTHER_ERROR_NAME,
    }

    MusicList getDefaultMusicList(ListType listType);

    MusicList getMusicListById(long id);

    MusicList getMusicListByName(String name);

    /**
     * May return null when no list of that type has the given name, as the annotation marks.
     */
    @Nullable
    MusicList getMusicListByTypeAndName(ListType listType, String name);

    List<MusicList> getMusicLists();

    Collection<MusicList> getMusicListsByType(ListType listType);

    Collection<MusicList> getAllMusicLists();

    boolean hasMusicList(String name);

    boolean hasMusicListOfType(ListType listType);

    boolean isLoaded();


    int appendMusics(String name, List<Music> musics);

    int addMusic(String name, Music music);

    int addMusics(String name, List<Music> musics);

    boolean containsMusic(String name, Music music);

    boolean deleteMusicList(String name);

    /**
     * Returns a boolean while removeMusic returns an int, so callers read the results of the two
     * removal methods differently.
     */
    boolean removeMusics(String name, List<Music> musics);

    int removeMusic(String name, Music music);

    boolean renameMusicList(String oldName, String newName);

    int moveMusic(String name, Music music);

    boolean setListHidden(String name, boolean hidden);

    boolean setListSortType(String name, int sortType);

    boolean saveMusicList(MusicListInner musicListInner, boolean flag);

    int insertMusic(String name, Music music, int position);

    int insertMusics(String name, List<Music> musics, int position);

    boolean updateListInfo(String name, int first, int second);

    void syncMusicsToInner(List<Music> musics, MusicListInner musicListInner, boolean flag);

    boolean validateListName(String name, String other);

    String getListName(String name);

    boolean removeInnerList(MusicListInner musicList);

}
