package contract;

import java.util.List;

import app.data.AdInfo;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.commercialization.AdType;
import mvp.ListDataView;

/**
 * Albums found by a search, one page at a time, with the album banner ads.
 */
public interface SearchAlbumView extends ListDataView<AlbumInfo> {

    void onDataLoaded(KwList<AlbumInfo> data);

    /**
     * A failed page: 2 no network, 3 empty, anything else a server error.
     */
    void onLoadResult(int loadState);

    void onEmptyAction();

    void onAdsLoaded(List<AdInfo> ads, AdType type);

    void onAdLoadedSingle(AdType type);
}
