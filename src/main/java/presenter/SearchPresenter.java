/*
 * Loads hot words, keyword suggestions and a search ad for the search view. suggestRequest holds
 * the one suggestion request in flight, and each new text cancels it before doing anything else.
 */
package presenter;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import adrequest.AdRequester;
import api.MusicApi;
import app.data.AdInfo;
import cn.zenrevik.commercialization.AdType;
import contract.SearchView;
import task.Cancelable;

/**
 * Loads the hot words, the suggestions for the typed text and the search ad. Only the latest
 * suggestion request is answered.
 */
public class SearchPresenter extends BasePresenter<SearchView> {

    private Cancelable suggestRequest;

    public void requestHotWords() {
        // An empty prefix asks for the hot words; on failure or an empty list, the view is not
        // told.
        addRequest(MusicApi.searchHotWords("", result -> {
            List<String> words = result.getData();
            if (getView() != null && result.isOk() && words != null && !words.isEmpty()) {
                getView().onSuccess(words);
                getView().onCountChanged(words.size());
            }
        }));
    }

    public void requestSuggestions(String text) {
        if (suggestRequest != null) {
            suggestRequest.cancel();
            suggestRequest = null;
        }
        // Blank text, such as "  ", sends no request and clears the view's suggestions instead.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            if (getView() != null) {
                getView().onSuggestWords(Collections.emptyList());
                getView().onSuggestCleared();
            }
            return;
        }
        // The trimmed text is sent; a failed answer leaves the view's suggestions as they were.
        suggestRequest = MusicApi.fetchKeywordList(text.trim(), result -> {
            if (getView() != null && result.isOk()) {
                getView().onSuggestWords(result.getData());
            }
        });
        // Besides being held in suggestRequest, the request is also passed to addRequest.
        addRequest(suggestRequest);
    }

    public void requestSearchAd() {
        AdRequester.requestAds(AdType.SEARCH_AD.getValue(), result -> {
            List<AdInfo> ads = result == null ? null : result.getData();
            if (getView() != null) {
                // The view always gets a call, with either the first ad or null when there is
                // none.
                getView().onSearchAdFetched(result != null && result.isOk() && ads != null && !ads.isEmpty()
                        ? ads.get(0) : null);
            }
        });
    }
}
