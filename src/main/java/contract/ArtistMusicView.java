package contract;

import app.playback.state.CollectState;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import mvp.BaseView;

/**
 * The artist page header: the artist's details and collect state.
 */
public interface ArtistMusicView extends BaseView {

    void showArtistInfo(ArtistInfo info);

    void onArtistInfoEmpty();

    void onArtistInfoFailed(int errorCode);

    /**
     * @param collect the state, or null when it could not be read
     */
    void onCollectState(CollectState collect);

    void onCollectStateFailed(int errorCode);

    void onCollectResult(boolean isSuccess);

    void onUncollectResult(boolean isSuccess);
}
