/*
 * Receives the album page's data from its presenter: the details, empty and failed loads, pay and
 * sold counts, artists and collect state, along with the outcomes of favorite and unfavorite
 * requests.
 */
package contracts;

import java.util.List;

import app.playback.state.CollectState;
import beans.CollectInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import mvp.BaseView;

/**
 * The album page: album details, pay row, artists and the collect state.
 */
public interface AlbumView extends BaseView {

    void onAlbumLoaded(AlbumInfo album);

    void showAlbumName(AlbumInfo albumInfo);

    void onLoadEmpty();

    /**
     * Unlike the empty case, a failure comes with a message as well as its code.
     */
    void onLoadError(int code, String msg);

    void onCollectInfoLoaded(CollectInfo collectInfo, List<AlbumInfo> infoList);

    void hidePayInfo(int count);

    void onSoldCountChanged(int count);

    void onArtistsLoaded(String artists);

    void showArtist(int size);

    void onCollectStatus(CollectState state);

    void onFavoriteResult(boolean success);

    void onUnfavoriteResult(boolean success);
}
