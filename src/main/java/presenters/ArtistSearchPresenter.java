package presenters;

import mvp.ArtistSearchView;
import presenter.BasePresenter;

/**
 * Loads a page of the artists of one of the user's lists (see presenter.ArtistSearchPresenter for
 * the list types).
 */
public class ArtistSearchPresenter extends BasePresenter<ArtistSearchView> {

    public void loadLocalArtists(int listType, String keyword, int page, int pageSize) {
        presenter.ArtistSearchPresenter.loadArtists(listType, keyword, page, pageSize, (artists, errorState) -> {
            ArtistSearchView view = getView();
            if (view == null) {
                return;
            }
            if (artists == null) {
                view.onLoadFailed(errorState);
            } else {
                view.onArtistsLoaded(artists);
            }
        });
    }
}
