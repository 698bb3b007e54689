/*
 * Serves a DownloadAlbumDetailView from PrineDorApi and BookFavoriteManager. Each asynchronous
 * result calls getView() again and is dropped when the view is gone, so a result that arrives
 * after detach does nothing. requestCollectState pushes the current favorite flag. toggleCollect
 * reports the new flag, or on error falls back to reading the flag again.
 */
package mvp;

import app.prinedor.PrineDorApi;
import cn.zenrevik.bean.BookBean;
import content.ChargeInfoRequest;
import contract.DownloadAlbumDetailView;
import favorite.BookFavorite;
import favorite.BookFavoriteManager;
import presenter.BasePresenter2;

/**
 * Loads a downloaded audiobook's details, charge info and collect state, and collects or
 * uncollects it.
 */
public class DownloadAlbumDetailPresenter extends BasePresenter2<DownloadAlbumDetailView> {

    public void requestBookDetail(long bookId) {
        PrineDorApi.getBook(bookId, (error, book) -> {
            DownloadAlbumDetailView view = getView();
            if (view == null) {
                return;
            }
            // On an error or a null book only onRefreshComplete runs, so the refresh still ends.
            if (error == null && book != null) {
                view.setBookBean(book);
                view.onChapterCountChanged(book.mCount);
                view.onAlbumLoaded(book.mCount);
            }
            view.onRefreshComplete();
        });
    }

    public void requestChargeInfo(BookBean book) {
        if (book == null) {
            return;
        }
        ChargeInfoRequest request = new ChargeInfoRequest();
        request.setBookId(book.mBookId);
        PrineDorApi.getChargeInfo(request, (error, chargeInfo) -> {
            DownloadAlbumDetailView view = getView();
            if (view != null) {
                // An error passes null, so the view gets a call on both success and failure.
                view.showChargeInfo(error == null ? chargeInfo : null);
            }
        });
    }

    public void requestCollectState(BookBean book) {
        DownloadAlbumDetailView view = getView();
        if (book != null && view != null) {
            view.onCollectStateChanged(BookFavoriteManager.getInstance().isFavorite(book));
        }
    }

    public void toggleCollect(final BookBean book) {
        if (book == null) {
            return;
        }
        BookFavoriteManager.getInstance().toggleFavorite(book, new BookFavorite.FavoriteCallback() {
            @Override
            public void onResult(boolean favorite) {
                DownloadAlbumDetailView view = getView();
                if (view != null) {
                    view.onCollectStateChanged(favorite);
                }
            }

            @Override
            public void onError() {
                // On error the view is shown the state the manager reports now, so it matches
                // whatever the toggle left behind.
                requestCollectState(book);
            }
        });
    }
}
