/*
 * Declares the calls of the audiobook content service. Each call takes a request object or plain
 * arguments, reports the answer to the given ResponseCallback and returns a CallbackHolder for
 * that callback. The request classes have only setters, so callers fill them in before the call.
 * The category and subscribe lists take nothing but the callback.
 */
package content;

import java.util.List;

import app.prinedor.CallbackHolder;
import app.prinedor.ResponseCallback;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ClassifyBean;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.SearchBookInfo;
import cn.zenrevik.bean.SubscribeListInfo;
import cn.zenrevik.bean.TSTagInfo;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.bean.online.ChapterListInfo;

/**
 * The audiobook content service. Each call starts a request and returns a holder; clearing the
 * holder drops the answer.
 */
public interface ContentApi {
    CallbackHolder getClassifyList(ResponseCallback<List<ClassifyBean>> callback);

    CallbackHolder getChapterList(ChapterListRequest request, ResponseCallback<ChapterListInfo> callback);

    CallbackHolder getChargeInfo(ChargeInfoRequest request, ResponseCallback<BookChargeInfo> callback);

    CallbackHolder getBookDetail(BookDetailRequest request, ResponseCallback<BookBean> callback);

    CallbackHolder getBookList(BookListRequest request, ResponseCallback<List<BookBean>> callback);

    CallbackHolder getChapters(ChaptersRequest request, ResponseCallback<ChapterListInfo> callback);

    CallbackHolder getSubscribeList(ResponseCallback<SubscribeListInfo> callback);

    CallbackHolder getBook(BookIdRequest request, ResponseCallback<BookBean> callback);

    /**
     * Paged book lists arrive as a KwList, whereas getBookList gives a plain List of similar
     * books.
     */
    CallbackHolder getPagedBooks(PagedBooksRequest request, ResponseCallback<KwList<BookBean>> callback);

    CallbackHolder getBooksByTag(BooksByTagRequest request, ResponseCallback<KwList<BookBean>> callback);

    CallbackHolder getTags(TagsRequest request, ResponseCallback<List<TSTagInfo>> callback);

    /**
     * search and searchWithFlag take the name as it is and answer with a String rather than a
     * parsed bean. searchBooks, by contrast, takes a SearchBooksRequest and gives SearchBookInfo.
     */
    CallbackHolder search(String name, ResponseCallback<String> callback);

    CallbackHolder searchBooks(SearchBooksRequest request, ResponseCallback<SearchBookInfo> callback);

    CallbackHolder searchWithFlag(String name, boolean flag, ResponseCallback<String> callback);
}
