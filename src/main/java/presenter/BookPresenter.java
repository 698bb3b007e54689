/*
 * Builds a page of the user's subscribed books locally, with no network call: it filters by name
 * and then slices the filtered list. A logged-out user gets the logout state instead.
 */
package presenter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.bean.BookBean;
import page.BookResultView;
import subscribe.SubscribeService;
import userinfo.UserInfoHelper;

/**
 * Lists the user's collected (subscribed) books a page at a time, those whose name holds the
 * keyword when one is given.
 */
public class BookPresenter extends BasePresenter<BookResultView> {

    public void requestBooks(int listType, String keyword, int page, int pageSize) {
        BookResultView view = getView();
        if (view == null) {
            return;
        }
        if (!UserInfoHelper.isLoggedIn()) {
            view.onLoadError(STATE_LOGOUT);
            return;
        }
        List<BookBean> books = new ArrayList<>();
        for (BookBean book : SubscribeService.getInstance().getSubscribedBooks()) {
            if (TextUtils.isEmpty(keyword) || (book.mName != null && book.mName.contains(keyword))) {
                books.add(book);
            }
        }
        // Both ends are clamped to the list size, so a page past the end gives an empty slice
        // instead of an exception. For example, 25 matches with page 2 and size 10 give from 20
        // and the range 20 to 25.
        int from = Math.min(books.size(), Math.max(0, page) * pageSize);
        List<BookBean> pageList = books.subList(from, Math.min(books.size(), from + pageSize));
        // Only an empty first page is an empty state; an empty later page is still delivered
        // through onSuccess.
        if (page == 0 && pageList.isEmpty()) {
            view.onLoadError(STATE_EMPTY);
        } else {
            // The slice is copied because subList is a view backed by the local list.
            view.onSuccess(new ArrayList<>(pageList));
        }
    }
}
