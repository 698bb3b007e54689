package contract;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import mvp.ListDataView;

/**
 * A page of artists found by a search or taken from one of the user's lists.
 */
public interface ArtistSearchView extends ListDataView<ArtistInfo> {

    void onDataLoaded(KwList<ArtistInfo> data);

    /**
     * A failed page: 2 no network, 3 empty, anything else a server error.
     */
    void onLoadFinished(int errorCode);
}
