/*
 * Searches videos by keyword one page at a time and reports the page or a failure state to
 * SearchResultView. The search type is accepted but is not passed to the request.
 */
package presenters;

import api.MusicApi;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.video.Video;
import contract.SearchResultView;
import presenter.BasePresenter;

/**
 * Searches videos by keyword, page by page.
 */
public class SearchMvPresenter extends BasePresenter<SearchResultView> {

    public void search(int searchType, String keyword, int page, int pageSize) {
        addRequest(MusicApi.searchVideos(keyword, page, pageSize, result -> {
            SearchResultView view = getView();
            if (view == null) {
                return;
            }
            KwList<Video> videos = result.getData();
            if (!result.isOk()) {
                view.onLoadFailed(mapErrorCode(result.getCode()));
            } else if (videos == null || (page == 0 && videos.getList().isEmpty())) {
                view.onLoadFailed(STATE_EMPTY);
            } else {
                view.onLoadSuccess(videos);
            }
        }));
    }
}
