package app.core;

import account.PlayerManager;
import java.util.List;

import app.playcontrol.PlayControlImpl;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.unkeep.base.bean.PlayFrom;
import lists.MusicListStore;

/**
 * Where the play controller's song requests go: songs picked one by one or as a page of songs
 * are played from the temporary list; a list known by id is played by the radio player.
 */
public final class PlaylistRouter {

    private PlaylistRouter() {
    }

    /** Puts the song at the top of the temporary list and plays it. */
    public static boolean addAndPlay(Music music) {
        return playListAt(java.util.Collections.singletonList(music), 0);
    }

    /** Makes the songs the top of the temporary list, in order, and plays the one at index. */
    public static boolean playListAt(List<Music> musics, int index) {
        String name = ListType.LIST_TEMPORARY.getListName();
        MusicListStore store = MusicListStore.getInstance();
        if (musics == null || musics.isEmpty() || store.insertMusics(name, musics, 0) < 0) {
            return false;
        }
        MusicList list = store.getList(name);
        return PlayControlImpl.getInstance().play(list, index, 0);
    }

    /** Plays the songs of the radio list with this id. */
    public static void playById(long id, String name) {
        PlayerManager.getRadioManager().playRadio((int) id, name, "", PlayFrom.AUTOPLAY);
    }
}
