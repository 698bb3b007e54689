package contract;

import app.playback.state.CollectState;
import cn.zenrevik.base.bean.quku.SongListInfo;

/**
 * The header of a song list's page: its details and whether the user collected it.
 */
public interface SongListDetailView {
    void onSongListInfoLoaded(SongListInfo info);

    void updatePlayCount(int count);

    /** The collect state, or null when it could not be read. */
    void onCollectStateLoaded(CollectState state);

    void onCollectResult(boolean success);

    void onUncollectResult(boolean success);

    void onRequestFailed();
}
