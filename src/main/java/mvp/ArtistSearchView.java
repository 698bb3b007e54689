package mvp;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.ArtistInfo;

/**
 * A page of the artists in one of the user's lists.
 */
public interface ArtistSearchView extends BaseView {

    void onArtistsLoaded(KwList<ArtistInfo> result);

    /**
     * @param errorCode 2 no network, 3 empty, anything else a server error
     */
    void onLoadFailed(int errorCode);
}
