/*
 * Static front for content requests such as categories, books, chapters, tags, charge info and
 * search. A static initializer registers a callback with RequestRegistry. Once a type is resolved,
 * that callback builds a ContentApi for it, or a DefaultContentApi when none is available, and
 * every static method then forwards to that instance. Some methods pass ready-made request objects
 * through, while others first build the request from plain arguments. Each call returns a
 * CallbackHolder from ContentApi, which the caller may clear to drop the callback.
 */
package app.prinedor;

import logging.Logger;
import content.BookDetailRequest;
import content.BookIdRequest;
import content.BookListRequest;
import content.BooksByTagRequest;
import content.ChapterListRequest;
import content.ChargeInfoRequest;
import content.ChaptersRequest;
import content.ContentApi;
import content.PagedBooksRequest;
import content.SearchBooksRequest;
import content.TagsRequest;

import fallback.DefaultContentApi;

import registry.RequestRegistry;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ClassifyBean;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.SearchBookInfo;
import cn.zenrevik.bean.SubscribeListInfo;
import cn.zenrevik.bean.TSTagInfo;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.bean.online.ChapterListInfo;

import java.util.List;

public class PrineDorApi {
    /**
     * Set only in the type callback below; the forwarding methods rely on a type having been
     * resolved before they are called.
     */
    private static ContentApi contentApi;

    static {
        // Registered once, when the class is initialised; each resolution the registry reports
        // overwrites contentApi.
        RequestRegistry.addTypeCallback(new RequestRegistry.TypeCallback() {
            @Override
            public void onTypeResolved(int chosenType) {
                // createInstance is asked for a ContentApi implementation for the chosen type; a
                // null result is treated as none available.
                ContentApi api = RequestRegistry.createInstance(chosenType, ContentApi.class);
                if (api == null) {
                    // No implementation registered for this type: use the default one
                    contentApi = new DefaultContentApi();
                } else {
                    contentApi = api;
                }
                // Logs the instance now in use, whether default or created.
                Logger.info("KwPrineDorApi", "ContentTypeMgr -> KwPrineDorApi-contentAPI:" + contentApi);
            }
        });
    }

    /**
     * Takes no request object; only the callback is forwarded.
     */
    public static CallbackHolder getClassifyList(ResponseCallback<List<ClassifyBean>> callback) {
        return contentApi.getClassifyList(callback);
    }

    public static CallbackHolder getChapterList(ChapterListRequest request,
                                                ResponseCallback<ChapterListInfo> callback) {
        return contentApi.getChapterList(request, callback);
    }

    public static CallbackHolder getChargeInfo(ChargeInfoRequest request,
                                               ResponseCallback<BookChargeInfo> callback) {
        return contentApi.getChargeInfo(request, callback);
    }

    public static CallbackHolder getBookDetail(BookDetailRequest request,
                                               ResponseCallback<BookBean> callback) {
        return contentApi.getBookDetail(request, callback);
    }

    public static CallbackHolder getBookList(BookListRequest request,
                                             ResponseCallback<List<BookBean>> callback) {
        return contentApi.getBookList(request, callback);
    }

    public static CallbackHolder getChapters(ChaptersRequest request,
                                             ResponseCallback<ChapterListInfo> callback) {
        return contentApi.getChapters(request, callback);
    }

    public static CallbackHolder getSubscribeList(ResponseCallback<SubscribeListInfo> callback) {
        return contentApi.getSubscribeList(callback);
    }


    /**
     * Wraps the bare id in a BookIdRequest before forwarding.
     */
    public static CallbackHolder getBook(long bookId, ResponseCallback<BookBean> callback) {
        BookIdRequest request = new BookIdRequest();
        request.setBookId(bookId);
        return contentApi.getBook(request, callback);
    }

    /**
     * Copies page, page size, category and sort type into a PagedBooksRequest unchanged before
     * forwarding.
     */
    public static CallbackHolder getPagedBooks(int page, int pageSize,
                                               int categoryId, int sortType,
                                               ResponseCallback<KwList<BookBean>> callback) {
        PagedBooksRequest request = new PagedBooksRequest();
        request.setCategoryId(categoryId);
        request.setSortType(sortType);
        request.setPage(page);
        request.setPageSize(pageSize);
        return contentApi.getPagedBooks(request, callback);
    }

    /**
     * Works like getPagedBooks but filters by tag id, with no category or sort set on the request.
     */
    public static CallbackHolder getBooksByTag(long tagId, int page, int pageSize,
                                               ResponseCallback<KwList<BookBean>> callback) {
        BooksByTagRequest request = new BooksByTagRequest();
        request.setTagId(tagId);
        request.setPage(page);
        request.setPageSize(pageSize);
        return contentApi.getBooksByTag(request, callback);
    }

    /**
     * Sends an empty TagsRequest; no fields are set.
     */
    public static CallbackHolder getTags(ResponseCallback<List<TSTagInfo>> callback) {
        TagsRequest request = new TagsRequest();
        return contentApi.getTags(request, callback);
    }

    /**
     * Passes the name straight through; the result arrives as a String.
     */
    public static CallbackHolder search(String name, ResponseCallback<String> callback) {
        return contentApi.search(name, callback);
    }

    public static CallbackHolder searchBooks(SearchBooksRequest request,
                                             ResponseCallback<SearchBookInfo> callback) {
        return contentApi.searchBooks(request, callback);
    }

    /**
     * Works like search, with the extra flag forwarded unchanged.
     */
    public static CallbackHolder searchWithFlag(String name, boolean flag,
                                                ResponseCallback<String> callback) {
        return contentApi.searchWithFlag(name, flag, callback);
    }
}
