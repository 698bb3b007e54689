/*
 * Sends a paged book search request and turns the answer into the view's loaded list or a finish
 * state.
 */
package presenter;

import app.prinedor.PrineDorApi;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.BookBean;
import content.SearchBooksRequest;
import contract.BookSearchView;

/**
 * Searches the books a page at a time.
 */
public class BookSearchPresenter extends BasePresenter<BookSearchView> {

    public void search(String keyword, int page, int pageSize) {
        SearchBooksRequest request = new SearchBooksRequest();
        request.setKeyword(keyword);
        request.setPage(page);
        request.setPageSize(pageSize);
        PrineDorApi.searchBooks(request, (error, info) -> {
            BookSearchView view = getView();
            if (view == null) {
                return;
            }
            if (error != null || info == null) {
                // With no error object and no info either, the server state is what gets mapped as
                // the failure.
                view.onLoadFinished(mapErrorCode(error == null ? STATE_SERVER : error.code));
            } else if (info.list == null || (page == 0 && info.list.isEmpty())) {
                view.onLoadFinished(STATE_EMPTY);
            } else {
                // The page's items and the server's total are copied into the KwList that the view
                // receives.
                KwList<BookBean> books = new KwList<>();
                books.setList(info.list);
                books.setTotal(info.total);
                view.onDataLoaded(books);
            }
        });
    }
}
