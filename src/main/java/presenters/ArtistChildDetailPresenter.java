/*
 * Loads one page of artists for a category and index letter, and reports a load start, an error or
 * empty state, or the page to ArtistChildDetailView. The category id is turned into an
 * ArtistTypeV2 by matching enum codes before the request is made.
 */
package presenters;

import api.MusicApi;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.open.base.ArtistTypeV2;
import contracts.ArtistChildDetailView;
import presenter.BasePresenter;

/**
 * Loads the artists of one category, filtered by an index letter, page by page.
 */
public class ArtistChildDetailPresenter extends BasePresenter<ArtistChildDetailView> {

    public void requestArtists(int categoryId, String indexTag, int page, int pageSize) {
        if (getView() != null) {
            getView().onLoadStarted();
        }
        // The page number is captured in the callback so that onArtists can tell the first page
        // from later ones.
        addRequest(MusicApi.fetchArtistsByType(artistTypeOf(categoryId), indexTag, page, pageSize,
                result -> onArtists(page, result)));
    }

    private void onArtists(int page, RequestResult<KwList<ArtistInfo>> result) {
        ArtistChildDetailView view = getView();
        if (view == null) {
            return;
        }
        KwList<ArtistInfo> artists = result.getData();
        if (!result.isOk()) {
            view.onLoadFinished(mapErrorCode(result.getCode()));
        } else if (artists == null || (page == 0 && artists.getList().isEmpty())) {
            view.onLoadFinished(STATE_EMPTY);
        } else {
            view.onListLoaded(artists);
        }
    }

    /**
     * The artist type whose code is the category id; Invalid when none has it.
     */
    static ArtistTypeV2 artistTypeOf(int categoryId) {
        // Scans the values in declaration order, so if two types shared a code, the first one
        // declared would be returned.
        for (ArtistTypeV2 type : ArtistTypeV2.values()) {
            if (type.getCode() == categoryId) {
                return type;
            }
        }
        return ArtistTypeV2.Invalid;
    }
}
