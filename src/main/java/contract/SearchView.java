package contract;

import java.util.List;

import app.data.AdInfo;
import mvp.BaseView;

/**
 * The search page: hot words, suggestions for the typed text and the search ad.
 */
public interface SearchView extends BaseView {

    void onSuccess(List<String> hotWords);

    void onSuggestWords(List<String> suggest);

    void onSuggestCleared();

    void onSearchAdFetched(AdInfo adInfo);

    void onCountChanged(int count);
}
