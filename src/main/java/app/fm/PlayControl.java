package app.fm;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.fm.FMContent;

/**
 * Plays a list of FM stations through the play service's FM player (MainService's FM proxy).
 * PlayControlProvider hands out the one instance.
 */
public interface PlayControl extends FmPlayer {

    void init();

    boolean setPlayList(List<FMContent> list, int curIndex);

    List<FMContent> getPlayList();

    int getCurrentIndex();

    void seekTo(long time);

    void setLoop(boolean isOneLoop);

    void release();

    boolean isPlaying();

    boolean isPaused();

    @Override
    default boolean playPre() {
        List<FMContent> list = getPlayList();
        int index = getCurrentIndex();
        return list != null && index > 0 && index <= list.size() && setPlayList(new ArrayList<>(list), index - 1);
    }
}
