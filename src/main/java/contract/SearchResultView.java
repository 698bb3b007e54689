package contract;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.video.Video;
import mvp.ListDataView;

/**
 * Videos found by a search, one page at a time.
 */
public interface SearchResultView extends ListDataView<Video> {

    void onLoadSuccess(KwList<Video> data);

    /**
     * A failed page: 2 no network, 3 empty, anything else a server error.
     */
    void onLoadFailed(int errorCode);
}
