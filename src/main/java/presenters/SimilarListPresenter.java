/*
 * Loads pages of books similar to a given book through PrineDorApi for SimilarListView, and marks
 * a book as a favorite through BookFavoriteManager.
 */
package presenters;

import app.prinedor.PrineDorApi;
import cn.zenrevik.bean.BookBean;
import content.BookListRequest;
import contract.SimilarListView;
import favorite.BookFavoriteManager;
import presenter.BasePresenter;

/**
 * Loads the books like a given book, and adds a book to the user's favorite books.
 */
public class SimilarListPresenter extends BasePresenter<SimilarListView> {

    /**
     * Loading is shown before the null check, so a null book immediately replaces it with the
     * empty state and sends no request.
     */
    public void loadSimilarBooks(BookBean book, int page, int pageSize) {
        SimilarListView start = getView();
        if (start != null) {
            start.showLoading();
        }
        if (book == null) {
            if (start != null) {
                start.onLoadError(STATE_EMPTY);
            }
            return;
        }
        // The request carries the source book's id with the page and page size.
        BookListRequest request = new BookListRequest();
        request.setBookId(book.mBookId);
        request.setPage(page);
        request.setPageSize(pageSize);
        PrineDorApi.getBookList(request, (error, books) -> {
            SimilarListView view = getView();
            if (view == null) {
                return;
            }
            if (error != null) {
                view.onLoadError(mapErrorCode(error.code));
            } else if (books == null || (page == 0 && books.isEmpty())) {
                view.onLoadError(STATE_EMPTY);
            } else {
                view.onSuccess(books);
            }
        });
    }

    public void addFavorite(BookBean book) {
        if (book != null) {
            // Passes no callback, so the outcome of setting the favorite is not reported to the
            // view.
            BookFavoriteManager.getInstance().setFavorite(book, true, null);
        }
    }
}
