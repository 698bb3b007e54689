/*
 * Answers album pages from one of two sources and sends both through deliver and fail, which check
 * the view and choose the empty state. Collected albums come from a favorite fetcher, whose
 * request state is mapped through mapRequestState and which is not passed to addRequest. Searches
 * go through the music API and addRequest. Ads reach the view only when a non-empty list arrives.
 */
package presenter;

import java.util.List;

import adrequest.AdRequester;
import api.MusicApi;
import app.data.AdInfo;
import app.userinfo.UserFavoriteFetcher;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.open.FavoriteType;
import contract.SearchAlbumView;

/**
 * Searches albums by keyword, or pages through the collected albums (search type 16), and loads
 * the banner ads of the result page.
 */
public class SearchAlbumPresenter extends BasePresenter<SearchAlbumView> {

    public static final int TYPE_COLLECTION = 16;

    public void search(int searchType, String keyword, int page, int pageSize) {
        // For the collection, the keyword is not used.
        if (searchType == TYPE_COLLECTION) {
            new UserFavoriteFetcher().createRequest(FavoriteType.Album, page, pageSize, (state, msg, list) -> {
                if (state != QukuRequestState.SUCCESS || list == null) {
                    fail(mapRequestState(state));
                } else {
                    // The fetched favorites are converted to a KwList of AlbumInfo, so both
                    // sources reach deliver in the same shape.
                    deliver(list.toKwList(AlbumInfo.class), page);
                }
            });
            return;
        }
        addRequest(MusicApi.searchAlbums(keyword, page, pageSize, result -> {
            if (!result.isOk()) {
                fail(mapErrorCode(result.getCode()));
            } else {
                deliver(result.getData(), page);
            }
        }));
    }

    private void deliver(KwList<AlbumInfo> albums, int page) {
        SearchAlbumView view = getView();
        if (view == null) {
            return;
        }
        // Empty holds only on page 0; a later empty page is still handed to onDataLoaded.
        if (albums == null || (page == 0 && albums.getList().isEmpty())) {
            view.onLoadResult(STATE_EMPTY);
        } else {
            view.onDataLoaded(albums);
        }
    }

    private void fail(int state) {
        if (getView() != null) {
            getView().onLoadResult(state);
        }
    }

    public void loadAd(AdType type) {
        AdRequester.requestAds(type.getValue(), result -> {
            List<AdInfo> ads = result == null ? null : result.getData();
            // A failed or empty ad answer is dropped without telling the view; the requested type
            // is passed back together with the ads.
            if (getView() != null && result != null && result.isOk() && ads != null && !ads.isEmpty()) {
                getView().onAdsLoaded(ads, type);
            }
        });
    }
}
