/*
 * Each load starts a request whose callback returns early when no view is attached. The song
 * search and the direct search are registered with addRequest and cancelled on detach; the ad
 * fetch is not registered. Direct results and ads reach the view only when they are non-empty, and
 * are otherwise dropped without a message.
 */
package presenter;

import java.util.List;

import adrequest.AdRequester;
import api.MusicApi;
import app.data.AdInfo;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.commercialization.AdType;
import search.SearchResultView;

/**
 * Presenter of the song search results: pages of songs for a keyword, the song lists that the
 * keyword names directly, and the search banner ads.
 */
public class BaseThemeListener extends BasePresenter<SearchResultView> {

    /**
     * An instance is used only for searchMusic; the other calls go through static methods.
     */
    private final MusicApi api = new MusicApi();

    /** One page of songs; a failure shows as no network (2), empty (3) or server error. */
    public void load(int listType, String keyword, final int pageIndex, int pageSize) {
        addRequest(api.searchMusic(keyword, "", "", pageIndex, pageSize, result -> {
            SearchResultView view = getView();
            if (view == null) {
                return;
            }
            KwList<Music> songs = result.getData();
            // The failure check comes first, so a failed result never reaches the empty or success
            // branches.
            if (!result.isOk()) {
                view.onSearchError(mapErrorCode(result.getCode()));
            } else if (songs == null || songs.getList() == null || songs.getList().isEmpty()) {
                // An empty first page is the empty state (3). An empty later page calls
                // onLoadEmpty instead of reporting an error.
                if (pageIndex == 0) {
                    view.onSearchError(STATE_EMPTY);
                } else {
                    view.onLoadEmpty();
                }
            } else {
                view.onLoadSuccess(songs);
            }
        }));
    }

    public void loadSearchDirect(String keyword) {
        // A null or empty keyword sends no request and tells the view nothing.
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        addRequest(MusicApi.searchDirect(keyword, result -> {
            SearchResultView view = getView();
            // Failures and empty results are dropped silently, so the view only hears of this call
            // when there is something to show.
            if (view != null && result.isOk() && result.getData() != null && !result.getData().isEmpty()) {
                view.onSearchDirectLoaded(result.getData());
            }
        }));
    }

    public void fetchSearchAd() {
        AdRequester.fetchFocusPicAd(AdType.SEARCH_MUSIC_AD.getAdId(), result -> {
            SearchResultView view = getView();
            // A failed fetch is treated the same as an empty one, and in both cases the view is
            // not called.
            List<AdInfo> ads = result.isOk() ? result.getData() : null;
            if (view != null && ads != null && !ads.isEmpty()) {
                view.onSearchAdLoaded(ads);
            }
        });
    }
}
