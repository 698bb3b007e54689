/*
 * Shows a book's details, charge info and collected state, and toggles the collection. Book and
 * charge requests go straight to the book API and are not passed to addRequest; their answers are
 * dropped when no view is attached. Book load errors pass through toBookError, while charge errors
 * keep the raw code.
 */
package presenter;

import app.prinedor.PrineDorApi;
import cn.zenrevik.bean.BookBean;
import content.ChargeInfoRequest;
import contract.TingShuAlbumDetailView;
import favorite.BookFavorite;
import favorite.BookFavoriteManager;

/**
 * Loads an audiobook, its charge info and its collect state, and collects or uncollects it.
 */
public class TingShuAlbumDetailPresenter extends BasePresenter<TingShuAlbumDetailView> {

    /** The book service's code for no network. */
    public static final int BOOK_NO_NETWORK = 30000;

    public void loadBookInfo(long bookId) {
        if (getView() != null) {
            getView().onLoading();
        }
        PrineDorApi.getBook(bookId, (error, book) -> {
            TingShuAlbumDetailView view = getView();
            if (view == null) {
                return;
            }
            if (error != null || book == null) {
                // With no error but no book, the view gets 0; otherwise the code is translated by
                // toBookError.
                view.onLoadError(error == null ? 0 : toBookError(error.code));
            } else {
                view.onBookInfo(book);
            }
        });
    }

    public void loadChargeInfo(BookBean book) {
        ChargeInfoRequest request = new ChargeInfoRequest();
        request.setBookId(book.mBookId);
        PrineDorApi.getChargeInfo(request, (error, chargeInfo) -> {
            TingShuAlbumDetailView view = getView();
            if (view == null) {
                return;
            }
            if (error != null) {
                view.onChargeInfoError(error.code);
            } else {
                view.onChargeInfo(chargeInfo);
            }
        });
    }

    public void updateCollectState(BookBean book) {
        if (book != null && getView() != null) {
            // The state is read from the favorite manager, with no request through this presenter.
            getView().onCollectState(BookFavoriteManager.getInstance().isFavorite(book));
        }
    }

    public void collectBook(BookBean book) {
        BookFavoriteManager.getInstance().toggleFavorite(book, new BookFavorite.FavoriteCallback() {
            @Override
            public void onResult(boolean favorite) {
                if (getView() != null) {
                    getView().onCollectState(favorite);
                }
            }

            @Override
            public void onError() {
                // On failure, the state is read again from the manager and shown.
                updateCollectState(book);
            }
        });
    }

    /**
     * Connection failures of the HTTP layer are the book service's no-network code.
     */
    static int toBookError(int code) {
        // A code that mapErrorCode maps to STATE_NETWORK becomes 30000; every other code is
        // returned unchanged, not mapped.
        return mapErrorCode(code) == STATE_NETWORK ? BOOK_NO_NETWORK : code;
    }
}
