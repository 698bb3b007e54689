package search;

import java.util.List;

import app.data.AdInfo;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.SearchDirectInfo;
import mvp.ListDataView;

/**
 * Songs found by a search, one page at a time, with the direct hits and the search ads.
 */
public interface SearchResultView extends ListDataView<Music> {

    void onLoadSuccess(KwList<Music> data);

    void onLoadEmpty();

    /**
     * @param mode 2 no network, 3 empty, anything else a server error
     */
    void onSearchError(int mode);

    void onSearchDirectLoaded(List<SearchDirectInfo> searchDirects);

    void onSearchAdLoaded(List<AdInfo> adInfos);
}
