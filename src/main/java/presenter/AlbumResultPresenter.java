/*
 * requestAlbums checks the list type first. Any type other than 16 shows the empty state at once.
 * Type 16 asks UserFavoriteFetcher for one page of favorite albums, and onFavorites turns the
 * answer into a single view outcome: a state, no data, or the albums.
 */
package presenter;

import app.userinfo.UserFavoriteFetcher;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.open.FavoriteType;
import favorite.FavoriteList;
import page.AlbumResultView;

/**
 * Loads the albums of one of the user's lists. The collection (list type 16) comes page by page
 * from the favorites service; other lists hold no albums.
 */
public class AlbumResultPresenter extends BasePresenter<AlbumResultView> {

    public static final int LIST_COLLECTION = 16;

    public void requestAlbums(int listType, String keyword, int page, int pageSize) {
        if (listType != LIST_COLLECTION) {
            if (getView() != null) {
                getView().onNoData();
                getView().onLoadStatus(STATE_EMPTY);
            }
            return;
        }
        // This request is not passed to addRequest. A result that arrives after detach is dropped
        // by the null-view check in onFavorites.
        new UserFavoriteFetcher().createRequest(FavoriteType.Album, page, pageSize,
                (state, msg, list) -> onFavorites(page, state, list));
    }

    private void onFavorites(int page, QukuRequestState state, FavoriteList list) {
        AlbumResultView view = getView();
        if (view == null) {
            return;
        }
        if (state != QukuRequestState.SUCCESS || list == null) {
            // NET_UNAVAILABLE and HTTP_ERROR become 2 and every other state becomes 1; a SUCCESS
            // that comes with a null list also shows as 1.
            view.onLoadStatus(mapRequestState(state));
            return;
        }
        KwList<AlbumInfo> albums = list.toKwList(AlbumInfo.class);
        // Only an empty page 0 means the user has no albums. An empty later page still goes to
        // onAlbumsLoaded, so the view can see that paging has ended.
        if (page == 0 && albums.getList().isEmpty()) {
            view.onNoData();
            view.onLoadStatus(STATE_EMPTY);
            return;
        }
        view.onAlbumsLoaded(albums);
    }
}
