/*
 * Each public method builds a URL, picks a parser for the expected shape of the answer and passes
 * both to call. The call starts the server request and routes its outcome through a
 * CallbackHolder. There are three URL forms: a request object turned into a URL by
 * UrlManagerUtils, a fixed path with an empty query, or the search path with name and flag. The
 * parser helpers cover a single bean, a list of beans, a page of books and raw text. Tags use
 * their own TagListParser instead.
 */
package fallback;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model2.RequestResult;
import app.prinedor.ApiError;
import app.prinedor.CallbackHolder;
import app.prinedor.ResponseCallback;
import app.tags.TagListParser;
import cn.zenrevik.base.http.ServerCall;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ClassifyBean;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.SearchBookInfo;
import cn.zenrevik.bean.SubscribeListInfo;
import cn.zenrevik.bean.TSTagInfo;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.bean.online.ChapterListInfo;
import content.BookDetailRequest;
import content.BookIdRequest;
import content.BookListRequest;
import content.BooksByTagRequest;
import content.ChapterListRequest;
import content.ChaptersRequest;
import content.ChargeInfoRequest;
import content.ContentApi;
import content.PagedBooksRequest;
import content.SearchBooksRequest;
import content.TagsRequest;
import parser.JsonBeans;
import parser.ParserFactory;
import parser.ResponseParser;

/**
 * The audiobook content service of the app's server. A request object is sent as its fields to
 * the path named after its class (see UrlManagerUtils); the answer's data fills the beans. A failed
 * call reaches the callback as an ApiError with the result's code and message.
 */
public class DefaultContentApi implements ContentApi {

    /**
     * Creates the holder before the request starts, so the result handler can always reach it. The
     * caller gets the same holder back as the return value.
     */
    private static <T> CallbackHolder<T> call(String url, ResponseParser<T> parser, ResponseCallback<T> callback) {
        CallbackHolder<T> holder = new CallbackHolder<>(callback);
        ServerCall.start(url, null, parser, (RequestResult<T> result) -> {
            // The callback is read from the holder only when the result arrives, not captured up
            // front. If the holder gives null at that moment, the result is dropped and nothing is
            // reported.
            ResponseCallback<T> cb = holder.getCallback();
            if (cb == null) {
                return;
            }
            // Code 0 is the one success case: data goes out with a null error. Any other code
            // yields null data and an ApiError that copies the result's code, message and extra.
            if (result.getCode() == 0) {
                cb.onResult(null, result.getData());
            } else {
                ApiError error = new ApiError();
                error.code = result.getCode();
                error.msg = result.getMessage();
                error.extra = result.getExtra();
                cb.onResult(error, null);
            }
        });
        return holder;
    }

    /**
     * Casts the answer's data to JSONObject before filling the bean, so data of any other shape
     * fails the cast inside the parser.
     */
    private static <T> ResponseParser<T> bean(Class<T> type) {
        return ParserFactory.forData(data -> JsonBeans.fill(type, (JSONObject) data));
    }

    /**
     * Unlike bean, passes the data on uncast, leaving JsonBeans.list to read it as an array of the
     * given type.
     */
    private static <T> ResponseParser<List<T>> list(Class<T> type) {
        return ParserFactory.forData(data -> JsonBeans.list(type, data));
    }

    /**
     * KwList.class is a raw class, so the filled page must be cast to KwList<BookBean>.
     * BookBean.class tells JsonBeans the element type.
     */
    @SuppressWarnings("unchecked")
    private static ResponseParser<KwList<BookBean>> bookPage() {
        return ParserFactory.forData(data -> (KwList<BookBean>) JsonBeans.fill(KwList.class, (JSONObject) data, BookBean.class));
    }

    private static ResponseParser<String> text() {
        return ParserFactory.forData(String::valueOf);
    }

    /**
     * The LinkedHashMap keeps name ahead of flag in the query. search passes a null flag and
     * searchWithFlag a Boolean; how buildUrl writes a null value is its own concern.
     */
    private static String url(String path, String name, Object flag) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("name", name);
        query.put("flag", flag);
        return UrlManagerUtils.buildUrl(path, query);
    }

    @Override
    public CallbackHolder getClassifyList(ResponseCallback<List<ClassifyBean>> callback) {
        // One of two endpoints with no request object: a fixed path and an empty query. The answer
        // is read as a list of categories.
        return call(UrlManagerUtils.buildUrl("/api/book/classify", new LinkedHashMap<>()), list(ClassifyBean.class), callback);
    }

    @Override
    public CallbackHolder getChapterList(ChapterListRequest request, ResponseCallback<ChapterListInfo> callback) {
        return call(UrlManagerUtils.buildUrl(request), bean(ChapterListInfo.class), callback);
    }

    @Override
    public CallbackHolder getChargeInfo(ChargeInfoRequest request, ResponseCallback<BookChargeInfo> callback) {
        return call(UrlManagerUtils.buildUrl(request), bean(BookChargeInfo.class), callback);
    }

    @Override
    public CallbackHolder getBookDetail(BookDetailRequest request, ResponseCallback<BookBean> callback) {
        return call(UrlManagerUtils.buildUrl(request), bean(BookBean.class), callback);
    }

    @Override
    public CallbackHolder getBookList(BookListRequest request, ResponseCallback<List<BookBean>> callback) {
        return call(UrlManagerUtils.buildUrl(request), list(BookBean.class), callback);
    }

    @Override
    public CallbackHolder getChapters(ChaptersRequest request, ResponseCallback<ChapterListInfo> callback) {
        return call(UrlManagerUtils.buildUrl(request), bean(ChapterListInfo.class), callback);
    }

    @Override
    public CallbackHolder getSubscribeList(ResponseCallback<SubscribeListInfo> callback) {
        return call(UrlManagerUtils.buildUrl("/api/book/subscribe", new LinkedHashMap<>()), bean(SubscribeListInfo.class), callback);
    }

    @Override
    public CallbackHolder getBook(BookIdRequest request, ResponseCallback<BookBean> callback) {
        return call(UrlManagerUtils.buildUrl(request), bean(BookBean.class), callback);
    }

    /**
     * Paged and tag-filtered book lists share the bookPage parser, so the caller gets a KwList
     * with its total rather than a bare list.
     */
    @Override
    public CallbackHolder getPagedBooks(PagedBooksRequest request, ResponseCallback<KwList<BookBean>> callback) {
        return call(UrlManagerUtils.buildUrl(request), bookPage(), callback);
    }

    @Override
    public CallbackHolder getBooksByTag(BooksByTagRequest request, ResponseCallback<KwList<BookBean>> callback) {
        return call(UrlManagerUtils.buildUrl(request), bookPage(), callback);
    }

    @Override
    public CallbackHolder getTags(TagsRequest request, ResponseCallback<List<TSTagInfo>> callback) {
        // Tags are read by TagListParser rather than list(TSTagInfo.class).
        return call(UrlManagerUtils.buildUrl(request), new TagListParser(), callback);
    }

    @Override
    public CallbackHolder search(String name, ResponseCallback<String> callback) {
        // search and searchWithFlag hit the same path and differ only in the flag value. Both hand
        // back the answer's data as text.
        return call(url("/api/book/search", name, null), text(), callback);
    }

    @Override
    public CallbackHolder searchBooks(SearchBooksRequest request, ResponseCallback<SearchBookInfo> callback) {
        return call(UrlManagerUtils.buildUrl(request), bean(SearchBookInfo.class), callback);
    }

    @Override
    public CallbackHolder searchWithFlag(String name, boolean flag, ResponseCallback<String> callback) {
        return call(url("/api/book/search", name, flag), text(), callback);
    }
}
