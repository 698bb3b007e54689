package page;

import java.util.List;

import app.data.AdInfo;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.commercialization.AdType;
import mvp.BaseView;

/**
 * A page of albums from one of the user's lists.
 */
public interface AlbumResultView extends BaseView {

    void onAlbumsLoaded(KwList<AlbumInfo> data);

    /**
     * @param state 2 no network, 3 empty, anything else a server error
     */
    void onLoadStatus(int state);

    void onNoData();

    void onAdsLoaded(List<AdInfo> data, AdType adType);

    void onAdShown(AdType adType);
}
