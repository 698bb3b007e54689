package app.fm;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import player.MusicPlayControl;

/**
 * The song player (PlayControlImpl) as the screens read it, with the shorter names some of them
 * use.
 */
public interface PlayerInfo extends MusicPlayControl {

    default Music currentMusic() {
        return getCurrentMusic();
    }

    default Music getCurMusic() {
        return getCurrentMusic();
    }

    default MusicList playlist() {
        return getPlayList();
    }

    /** The position in the current song, ms. */
    default int currentPosition() {
        return getCurrentPos();
    }

    /** Plays the list again from its current song, at position (ms). */
    default boolean replayFrom(MusicList list, int position) {
        return play(list, getNowPlayingIndex(), position);
    }

    /** True while the song plays as a trial (a part of it, in audition mode). */
    default boolean isTrial() {
        return isAuditionMode();
    }
}
