/*
 * Runs the search page: a keyword box with hot words, search history, live suggestions and an ad
 * banner, plus a child container that holds one SearchResultFragment per search. Typed text goes
 * through a TextWatcher to the presenter for suggestions. Label clicks, suggestion clicks, the IME
 * search key and a keyword passed in arguments all lead into doSearch, which records history and
 * swaps in a new result fragment. The presenter answers through the SearchView callbacks with hot
 * words, suggestions and the search ad. The watcher and the click handlers share ignoreTextChange,
 * hasSearchResult and oldText, and handleBack unwinds keyboard, suggestions and results in that
 * order before navigating up.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;
import logging.SuggestLog;

import app.ui.EventSubscriber;
import event.EventBus;

import presenter.SearchPresenter;

import app.activity.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SearchSuggestAdapter;

import cn.zenrevik.base.log.SearchConvertLog;
import cn.zenrevik.base.log.SearchFrom;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.uilib.LabelsView;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.KeyboardUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MathUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.JsonKeys;
import cn.zenrevik.base.util.SearchBlocker;
import cn.zenrevik.base.util.SearchCacheUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.relax.RelaxFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import banner.BannerAdapter;
import banner.BannerClickListener;
import banner.BannerPageListener;
import banner.BannerScrollListener;

import navigation.NavManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import decoration.GridSpacingDecoration;

import org.json.JSONObject;

import config.AppConfig;

import account.PlayerManager;

import app.data.AdInfo;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import baseadapter.BaseListAdapter;

import adtrack.AdTracker;

import report.AdReporter;


import statistics.SuggestLogger;

import contract.SearchView;

/**
 * @description 搜索 页面  搜索结果
 */
public class SearchFragment extends BaseMvpFragment<SearchView, SearchPresenter> implements SearchView, View.OnClickListener, EventSubscriber {

    private static final String TAG = "SearchFragment";

    private RelativeLayout rootLayout;
    private EditText searchEdit;
    private LabelsView hotWordsView;
    private LabelsView historyWordsView;
    private IconFontTextView backIcon;
    private IconFontTextView relaxIcon;
    private IconFontTextView homeIcon;
    private ImageView soundEffectImage;
    private List<String> hotWords;
    /**
     * Rebuilt from PlayerManager on every refreshHistory, so a history label's position indexes
     * into the list most recently shown.
     */
    private List<String> historyWords;
    //是否是edittext setText导致的搜索
    private boolean ignoreTextChange = true;
    private LinearLayout changeHotWordsLayout;
    private LinearLayout contentLayout;

    private LinearLayout clearHistoryLayout;
    private TextView changeHotWordsText;
    private TextView clearHistoryText;
    private ImageView changeHotWordsImage;
    private ImageView clearHistoryImage;
    private AutoSplitTextView hotSearchKeyText;
    private AutoSplitTextView historySearchKeyText;

    private View fragmentContent;
    private FragmentManager fragmentManager;
    /**
     * True while a result fragment is showing. showSearchResultFragment sets it and
     * removeResultFragments clears it. afterTextChanged reads it to reopen results instead of
     * re-requesting suggestions when the text is unchanged.
     */
    private boolean hasSearchResult = false;

    /**
     * Latest raw text seen by afterTextChanged. It is saved as "after_text" on state save and is
     * used as the typed keyword when a suggestion click is logged.
     */
    private String afterText;
    private ImageView closeImage;

    private LinearLayout suggestLayout;
    private RecyclerView suggestRecycler;
    private RelativeLayout searchLayout;


    private BannerRecyclerView bannerView;

    private boolean autoPlay;
    private boolean autoPlayInsert;

    private List<String> suggestWords;

    private SearchSuggestAdapter suggestAdapter;
    /**
     * Created lazily on the first suggestion click and reused afterwards. doSearch hands it to
     * SuggestLogger only for suggestion searches.
     */
    private SuggestLog suggestLog;

    // 待搜索的关键词
    private String pendingKeyword;
    // 待搜索的索引
    private int pendingSearchIndex = -1;

    /**
     * Draws a start offset for the hot-word window, seeding Random with the current time on each
     * call. Integer.MIN_VALUE gets its own branch because Math.abs of it stays negative, so that
     * value goes to MathUtils.mod unchanged.
     */
    private int randomIndex(int max) {
        Random rd = new Random(System.currentTimeMillis());
        int random = rd.nextInt();
        return Integer.MIN_VALUE != random ? MathUtils.mod(Math.abs(random), max) : MathUtils.mod(Integer.MIN_VALUE, max);
    }

    /**
     * Last text that passed the duplicate check in afterTextChanged. handleBack resets it to "" so
     * the same keyword is treated as new after leaving the result page, and onPresenterCreated
     * restores it from saved state.
     */
    private String oldText = "";

    /**
     * The layout is chosen once, at construction, from the screen orientation. The vertical layout
     * skips the view helper setup in initView.
     */
    public SearchFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setLayoutId(R.layout.fragment_search_vertical);
        } else {
            setLayoutId(R.layout.fragment_search);
        }
    }

    @Override
    protected SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be parsed before initView, because initView ends by calling
        // searchPendingKeyword, which uses the pendingKeyword filled in here.
        parseParams(savedInstanceState, getArguments());
        initView(view);
        // Matched by the unregister in onDestroyView, so the subscription lasts as long as the
        // view.
        EventBus.register(this);
    }

    private void initView(View view) {
        // The view helper is set up only in landscape, and its source type is set right after it
        // is created.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        bannerView = view.findViewById(R.id.search_banner);
        rootLayout = view.findViewById(R.id.rl);
        relaxIcon = view.findViewById(R.id.iv_top_relax);
        changeHotWordsLayout = view.findViewById(R.id.ll_changehotwords);
        clearHistoryLayout = view.findViewById(R.id.ll_clearhistory);
        changeHotWordsImage = view.findViewById(R.id.img_changehotwords);
        changeHotWordsText = view.findViewById(R.id.text_changehotwords);
        clearHistoryImage = view.findViewById(R.id.img_clearhistory);
        clearHistoryText = view.findViewById(R.id.text_clearhistory);
        relaxIcon.setOnClickListener(this);

        homeIcon = view.findViewById(R.id.iv_top_home);
        homeIcon.setOnClickListener(this);

        soundEffectImage = view.findViewById(R.id.iv_sound_efftct);

        // The sound-effect button is hidden when the config turns the feature off. Null is checked
        // because the view is looked up without a guarantee that the layout contains it.
        if (!AppConfig.INSTANCE.isSoundEffectEnabled()) {
            if (null != soundEffectImage) {
                soundEffectImage.setVisibility(View.GONE);
            }
        }

        ViewUtils.setOnClickListener(this, soundEffectImage);
        changeHotWordsLayout.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);
        hotSearchKeyText = view.findViewById(R.id.text_hot_search_key);
        historySearchKeyText = view.findViewById(R.id.text_history_search_key);

        backIcon = view.findViewById(R.id.tv_icon_back);
        ContentDescUtils.setContentDescription(backIcon, R.string.back);

        historyWordsView = view.findViewById(R.id.rv_search_history);

        View freeModel = view.findViewById(R.id.layout_free_mode);
        ViewUtils.setVisibility(View.GONE, freeModel);
        hotWordsView = view.findViewById(R.id.rv_hotwords);
        hotWordsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Cleared before setText so the text change caused by filling the box skips the
                // suggestion request; afterTextChanged runs inside setText and sets the flag back
                // to true.
                ignoreTextChange = false;
                String key = label.getText().toString();
                searchEdit.setText(key);
                // 热词
                search(key, SearchFrom.hotword);
            }
        });

        historyWordsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                ignoreTextChange = false;
                // The key is read from historyWords by position rather than from the label text,
                // so it relies on the labels having been set from that same list in
                // refreshHistory.
                String key = historyWords.get(position);
                searchEdit.setText(key);
                searchEdit.setSelection(searchEdit.length());
                // 历史搜索
                search(key, SearchFrom.history);
            }
        });

        searchEdit = view.findViewById(R.id.edit_search);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from taking over the screen with a full-screen
        // edit field in landscape, and the action key becomes a search key handled in
        // onEditorAction.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterText keeps the raw text, including surrounding spaces, while the checks
                // below work on a trimmed copy.
                afterText = s.toString();
                updateClearButton();
                String editStr = s.toString();
                Logger.debug(TAG, "afterTextChanged-editStr:" + editStr + "  oldText:" + oldText + "   mIsHaveSearchResult:" + hasSearchResult);
                if (editStr != null) {
                    editStr = editStr.trim();
                }
                if (editStr == null) {
                    return;
                }
                // 重复不搜索 如果当前显示结果页面就切回，如果 不显示结果页面就继续走联想词
                if (editStr.equals(oldText) && hasSearchResult) {
                    showSearchResultUI(true, "afterTextChanged");
                    return;
                }
                // 改变关键字的时候，如果不显示结果页面，就请求联想词
                oldText = s.toString();
                // When true (typing), every change asks the presenter for suggestions. When false
                // (set by a label, suggestion or pending-keyword fill), this one change is skipped
                // and the flag returns to true.
                if (ignoreTextChange) {
                    // 联想词
                    requestSuggestions();
                } else {
                    // 点击热词或历史搜索的时候，搜索框设置文本，文本变化时，不请求联想词，恢复标志
                    ignoreTextChange = true;
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME search action or a hardware Enter key triggers a search. The DONE
                // action only hides the keyboard and returns false so the default handling still
                // runs.
                if (EditorInfo.IME_ACTION_SEARCH == actionId || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An empty box only shows a toast and consumes the event. Text of only spaces
                    // passes this check but is rejected by doSearch, which then returns false.
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtil.show("请输入搜索内容");
                        return true;
                    }
                    // 设置搜索后联想搜索为空
                    suggestWords = null;
                    refreshSuggestions();
                    // 输入搜索
                    return search(searchEdit.getText().toString(), SearchFrom.active);
                } else if (EditorInfo.IME_ACTION_DONE == actionId) {
                    KeyboardUtils.hideKeyboard(v);
                }
                return false;
            }
        });

        contentLayout = view.findViewById(R.id.rl_content);
        fragmentContent = view.findViewById(R.id.fragment_content);
        // Starts on the keyword page. This must come after contentLayout and fragmentContent are
        // bound, because showSearchResultUI does nothing while either is null.
        showSearchResultUI(false, "initView");

        searchLayout = view.findViewById(R.id.rl_search);
        suggestLayout = view.findViewById(R.id.ll_search_association);
        suggestRecycler = view.findViewById(R.id.recycle_association);
        // One column with a spacing of the x1 dimension between rows of the suggestion list.
        GridSpacingDecoration gridSpacing = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, 1, false);
        suggestRecycler.setLayoutManager(layoutManager);
        suggestRecycler.addItemDecoration(gridSpacing);

        closeImage = view.findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        // Asks the PlayerManager singleton to cancel its pending request before the page fills in.
        PlayerManager.getInstance().cancelRequest();

        // History labels must be set before the max-lines and margin settings below. Hot words
        // arrive later through the presenter's onSuccess callback.
        refreshHistory();
        hotWordsView.setMaxLines(2);
        hotWordsView.setLineMargin((int) getContext().getResources().getDimension(R.dimen.x20));
        historyWordsView.setMaxLines(2);
        historyWordsView.setLineMargin((int) getContext().getResources().getDimension(R.dimen.x20));

        // Applies the palette chosen by the current night-mode value. It reads suggestWords, which
        // is still null here, so the search box gets the plain background.
        updateLoginState(SkinManager.getInstance().isNightMode());
        // Runs last in initView because it writes into searchEdit and may open a result fragment,
        // which needs every view above to be bound.
        searchPendingKeyword();

        // Besides attaching empty banner listeners, this also starts the search-ad request that
        // later arrives in onSearchAdFetched.
        setBannerListeners();

        ContentDescUtils.setContentDescription(changeHotWordsLayout, R.string.search_hot_word_txt);
        ContentDescUtils.setContentDescription(clearHistoryLayout, R.string.search_clear_history_txt);
    }

    public static void clearSearchCache() {
        ChargeUtils.clearSearchCache();
    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onSearchAdFetched(AdInfo adInfo) {

        Logger.info(TAG, " fetchSearchAdInfo success adInfo:" + adInfo);
        if (null == adInfo) {
            return;
        }

        List<AdInfo> adInfos = new ArrayList<>();
        adInfos.add(adInfo);
        BannerAdapter adapter = new BannerAdapter(getContext(), adInfos, AdType.SEARCH_AD);
        bannerView.setData(adapter, adInfos);
        bannerView.setBannerClickListener(new BannerClickListener() {
            @Override
            public void onItemClick(int pos) {
                Object bannerItem = bannerView.getBannerAdapter().getData().get(pos);
                if (bannerItem instanceof AdInfo) {
                    AdInfo adInfo = (AdInfo) bannerItem;
                    Activity activity = MainActivity.getActiveInstance();
                    // A click opens AdOpenActivity only when the ad has a skip URL and a
                    // MainActivity instance is active. NEW_TASK is added because the start goes
                    // through that activity reference, and only the opened case reports the click
                    // through AdReporter.
                    if (StringUtils.isNotEmpty(adInfo.skipUrl) && null != activity) {
                        Intent intent = new Intent(activity, AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", adInfo.skipUrl);
                        activity.startActivity(intent);
                        AdReporter.report(AdTracker.buildEvent(adInfo, 1), "");
                    } else {
                        Logger.warn(TAG, " AdInfo skipUrl is null");
                    }
                } else {
                    Logger.warn(TAG, " unknown ad type ");
                }
            }
        });
    }

    private void setBannerListeners() {
        bannerView.addBannerScrollListener(new BannerScrollListener() {
            @Override
            public void onItemScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onItemSettled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        bannerView.setBannerPageListener(new BannerPageListener() {
            @Override
            public void onPageSelected(int pos) {

            }
        });

        // Issues the ad request once the banner listeners are attached, so a reply from the
        // presenter finds the banner ready.
        presenter.requestSearchAd();
    }

    /**
     * Runs the search handed in through arguments, using the stored index rather than -1.
     * ignoreTextChange is cleared first so filling the box does not also request suggestions.
     */
    public void searchPendingKeyword() {
        if (!TextUtils.isEmpty(pendingKeyword)) {
            ignoreTextChange = false;
            searchEdit.setText(pendingKeyword);
            searchEdit.setSelection(searchEdit.length());
            doSearch(pendingKeyword, SearchFrom.active, pendingSearchIndex);
        }
    }

    /**
     * 显示搜索结果页面
     */
    private void showSearchResultFragment(String key, SearchFrom searchFrom, int searchIndex) {
        // 删除现有的搜索结果，保证搜索结果页面只有一个
        removeResultFragments();
        hasSearchResult = true;
        // 隐藏关键字界面，展示Fragment容器界面
        showSearchResultUI(true, "showSearchResultFragment");
        // Results live in the child fragment manager. This assignment is what lets
        // removeResultFragments and getPageType see the results; until the first search it stays
        // null.
        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new SearchResultFragment();
        // The child arguments carry this page's name and source type plus the autoplay flags,
        // keyword, index and origin, under the keys SearchResultFragment is given here.
        Bundle bundle = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
        bundle.putBoolean("key_autoS_play", autoPlay);
        bundle.putBoolean("key_autoS_play_insert", autoPlayInsert);
        bundle.putString("key", key);
        bundle.putInt(JsonKeys.SEARCH_INDEX, searchIndex);
        bundle.putSerializable("key_from", searchFrom);
        fragment.setArguments(bundle);
        // replace keeps only one fragment in the container. commitAllowingStateLoss lets a search
        // that arrives after state has been saved go ahead instead of throwing.
        transaction.replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    /**
     * 是否显示需要显示 历史难搜索 搜索结果 界面
     *
     * @param isShow       是
     * @param fromForLogs 来源地
     */
    private void showSearchResultUI(boolean isShow, String fromForLogs) {
        if (contentLayout != null && fragmentContent != null) {
            if (isShow) {
                // The keyword page becomes INVISIBLE, which keeps its layout space, while the
                // result container switches between VISIBLE and GONE.
                contentLayout.setVisibility(View.INVISIBLE);
                fragmentContent.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                fragmentContent.setVisibility(View.GONE);
            }

            Logger.debug(TAG, "showSearchResultUI=" + isShow + " fromForLog=" + fromForLogs);
        }
    }

    @Override
    public void onSuccess(List<String> hotWordsList) {
        hotWords = hotWordsList;
        showHotWords();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Every key event passed to this page is handled as a back press, and the result tells the
        // caller whether the page consumed it.
        return handleBack();
    }

    @Override
    public void onSuggestWords(List<String> suggest) {
        suggestWords = suggest;
        refreshSuggestions();
    }

    @Override
    public void onSuggestCleared() {

    }

    private void refreshSuggestions() {
        // A non-empty list shows the panel and switches the search box to the top-rounded
        // background so box and list join. Null or empty hides the panel and restores the plain
        // background.
        if (suggestWords != null && suggestWords.size() > 0) {
            suggestLayout.setVisibility(View.VISIBLE);
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shape_topradius_deep), searchLayout);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shape_topradius), searchLayout);
            }
            // A new adapter is built on every refresh. The current trimmed box text is passed
            // along with the words.
            suggestAdapter = new SearchSuggestAdapter(this);
            suggestRecycler.setAdapter(suggestAdapter);
            suggestAdapter.setData(suggestWords, searchEdit.getText().toString().trim());//前台手动输入搜索框内容
            suggestAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseListAdapter adapter, int pos) {
                    ignoreTextChange = false;
                    if (suggestLog == null) {
                        suggestLog = new SuggestLog();
                    }
                    // The keyword is read here, before setText below replaces the box text, so the
                    // log records what the user had typed and not the chosen suggestion.
                    suggestLog.keyword = afterText;
                    if (suggestLog.keyword == null) {
                        suggestLog.keyword = "";
                    }
                    // Example: tapping the third of seven suggestions logs position 3 and total 7.
                    suggestLog.position = pos + 1;//显示的联想词 真实位置
                    suggestLog.total = adapter.getItemCount();//显示的联想词 总数
                    if (adapter.getItem(pos) instanceof String) {
                        String suggest = (String) adapter.getItem(pos);
                        searchEdit.setText(suggest);
                        searchEdit.setSelection(searchEdit.length());
                        search(suggest, SearchFrom.suggestion);//联想词搜索
                    }
                    // The panel is hidden and the plain background restored even when the item is
                    // not a String and no search ran.
                    suggestLayout.setVisibility(View.GONE);
                    if (SkinManager.getInstance().isNightMode()) {
                        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_deep_shape), searchLayout);
                    } else {
                        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shape), searchLayout);
                    }
                }
            });
        } else {
            suggestLayout.setVisibility(View.GONE);
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_deep_shape), searchLayout);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shape), searchLayout);
            }
        }
    }

    private void updateClearButton() {
        // The clear button is shown whenever the raw text is non-empty, so a box holding only
        // spaces still shows it.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            closeImage.setVisibility(View.GONE);
        } else {
            closeImage.setVisibility(View.VISIBLE);
        }
    }

    private void showHotWords() {
        List<String> shownWords = new ArrayList<>();
        if (hotWords != null) {
            // The window can start no later than eight before the end. Lists of nine or fewer
            // words get a bound of 1 from Math.max, which leaves no room for a random start.
            int index = randomIndex(Math.max(1, hotWords.size() - 8));
            for (int i = index; i < hotWords.size(); i++) {
                // The check i - index <= 8 lets nine words through. For 20 hot words starting at
                // index 5, positions 5 through 13 are shown.
                if (i - index <= 8) {
                    shownWords.add(hotWords.get(i));
                } else {
                    break;
                }
            }
            hotWordsView.setLabels(shownWords);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                // Clearing the box goes through afterTextChanged, which may ask for suggestions on
                // the empty text. suggestWords is then nulled and the panel refreshed so it
                // closes.
                searchEdit.setText("");
                suggestWords = null;
                KeyboardUtils.hideKeyboard(view);
                refreshSuggestions();
                break;
            case R.id.ll_clearhistory:
                clearHistory();
                break;
            case R.id.ll_changehotwords:
                // Asks the presenter for hot words again, and onSuccess redraws them with a new
                // random window.
                presenter.requestHotWords();
                break;
            case R.id.tv_icon_back:
                // The activity handles the back press only when handleBack did not consume it. A
                // failure there is logged rather than passed on.
                if (!handleBack()) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Logger.warn(TAG, "onClick back exception:" + e.getMessage());
                    }
                }
                break;
            case R.id.iv_top_relax:
                RelaxFragment.reportSource(getSourceType());
                break;
            case R.id.iv_top_home:
                ChargeUtils.goHome(getContext());
                break;
            case R.id.iv_sound_efftct:
                SoundEffectFragment.show(getSourceType());
                break;
        }
    }

    private boolean handleBack() {
        // Each step undoes one layer and returns true: the keyboard first, then an open suggestion
        // panel, then the result page. Navigation happens only when none is open.
        if (ModuleFacade.impl.getKeyboardHelper().isKeyboardShown(MainActivity.getActiveInstance())) {
            KeyboardUtils.hideKeyboard(backIcon);
            Logger.debug(TAG, "back-keyboardshow-return");
            return true;
        }
        if (suggestLayout.getVisibility() == View.VISIBLE) {
            suggestWords = null;
            refreshSuggestions();
            Logger.debug(TAG, "back-llSearchAssociation-visible-return");
            return true;
        }
        if (fragmentContent.getVisibility() == View.VISIBLE) {
            //搜索结果界面-->搜索
            oldText = "";
            showSearchResultUI(false, "back");
            removeResultFragments();
            // History is reloaded because the search just left has been added to it.
            refreshHistory();
            Logger.debug(TAG, "back-rlContentFragment-visible-return");
            return true;
        }
        Logger.debug(TAG, "back-navigateUp");
        return NavManager.navigateUp();
    }

    /*
     * 移除已有的搜索结果页面
     */
    private void removeResultFragments() {
        // The flag is cleared even when nothing is removed, which is the case before the first
        // search, while fragmentManager is null.
        hasSearchResult = false;
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments == null || fragments.size() == 0) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Every child fragment is removed, not only the result fragment.
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Clears the stored history, then reloads the list from PlayerManager so the labels, header
     * and clear button match what is stored.
     */
    private synchronized void clearHistory() {
        SearchCacheUtils.clearSearchHistory();
        refreshHistory();
    }

    private void requestSuggestions() {
        //联想词
        presenter.requestSuggestions(searchEdit.getText().toString());
    }

    private void refreshHistory() {
        historyWords = PlayerManager.getInstance().getSearchHistory();
        // A null history becomes an empty list so the position lookup in the history click
        // listener and the label update both work on a list.
        if (historyWords == null) {
            historyWords = new ArrayList<>();
        }

        // With no history, the section header and clear button are hidden, but setLabels still
        // runs to empty the label view.
        if (historyWords.isEmpty()) {
            historySearchKeyText.setVisibility(View.GONE);
            clearHistoryLayout.setVisibility(View.GONE);
        } else {
            historySearchKeyText.setVisibility(View.VISIBLE);
            clearHistoryLayout.setVisibility(View.VISIBLE);
        }

        historyWordsView.setLabels(historyWords);
    }

    private boolean search(String text, SearchFrom source) {
        // -1 marks searches started on this page. Only a pending keyword from arguments carries a
        // real index.
        int searchIndex = -1;
        return doSearch(text, source, searchIndex);
    }

    private boolean doSearch(String text, SearchFrom searchFrom, int searchIndex) {
        // Null, empty and whitespace-only text are all rejected before any side effect.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return false;
        }
        KeyboardUtils.hideSoftInput();
        // 是否屏蔽该内容搜索
        if (SearchBlocker.isBlocked(getActivity(), text)) {
            searchEdit.setText("");
            return false;
        }
        if (SearchFrom.suggestion == searchFrom) {
            // Only suggestion searches carry the suggestion log. Every other origin clears it so
            // an earlier suggestion click is not attributed to them.
            SuggestLogger.setSuggestLog(suggestLog);// 提示搜索关键词点击
        } else {
            SuggestLogger.setSuggestLog(null);// 提示搜索关键词点击
        }
        // History is recorded before the result fragment is shown, so handleBack's refreshHistory
        // already includes this keyword.
        PlayerManager.getInstance().addSearchHistory(text);
        showSearchResultFragment(text, searchFrom, searchIndex);
        return true;
    }

    @Override
    protected void updateLoginState(boolean isPlaying) {
        super.updateLoginState(isPlaying);
        int labelColor;
        Drawable labelDrawable;
        if (isPlaying) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), historySearchKeyText, hotSearchKeyText,
                    backIcon, changeHotWordsText, clearHistoryText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.icon_top_color_deep), relaxIcon, homeIcon, searchEdit);
            if (soundEffectImage != null) {
                soundEffectImage.setImageResource(R.drawable.top_sound_effect_deep);
            }
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shapebottomradius_deep), suggestLayout);
            labelColor = SkinManager.getInstance().getColor(R.color.deep_text_c2);
            labelDrawable = SkinManager.getInstance().getDrawable(R.drawable.text_search_shape_deep);
            changeHotWordsImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_change_dark));
            clearHistoryImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_del_dark));
            closeImage.setImageDrawable(getResources().getDrawable(R.mipmap.edit_close_deep));
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.icon_top_color), homeIcon, relaxIcon, searchEdit);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), historySearchKeyText, hotSearchKeyText,
                    backIcon, changeHotWordsText, clearHistoryText);
            if (soundEffectImage != null) {
                soundEffectImage.setImageResource(R.drawable.top_sound_effect);
            }
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shapebottomradius), suggestLayout);
            labelColor = SkinManager.getInstance().getColor(R.color.shallow_text_c2);
            labelDrawable = SkinManager.getInstance().getDrawable(R.drawable.text_search_shape);
            changeHotWordsImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_change));
            clearHistoryImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_del));
            closeImage.setImageDrawable(getResources().getDrawable(R.mipmap.edit_close));
        }
        // labelColor and labelDrawable come from whichever branch ran, so the hint and both label
        // views share one palette.
        searchEdit.setHintTextColor(labelColor);
        hotWordsView.setLabelTextColor(labelColor);
        hotWordsView.setLabelBackground(labelDrawable);
        historyWordsView.setLabelTextColor(labelColor);
        historyWordsView.setLabelBackground(labelDrawable);

        Logger.info(TAG, "labelColor:" + labelColor);

        if (suggestAdapter != null) {
            // The adapter is redrawn so existing suggestion rows pick up the new palette without
            // the list being rebuilt.
            suggestAdapter.notifyDataSetChanged();
        }

        // The search box background follows the same rule as refreshSuggestions: top-rounded while
        // suggestions exist, plain otherwise, in the palette for the flag.
        if (suggestWords != null && !suggestWords.isEmpty()) {
            if (isPlaying) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shape_topradius_deep), searchLayout);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shape_topradius), searchLayout);
            }
        } else {
            if (isPlaying) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_deep_shape), searchLayout);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.top_search_shape), searchLayout);
            }
        }

        ModuleFacade.impl.getSkinNotifier().notifySkinChanged(this, isPlaying);

    }

    @Override
    protected void onPresenterCreated(Bundle savedInstanceState) {
        super.onPresenterCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the text saved by onSaveInstanceState. getString returns null when
            // "after_text" was never written.
            oldText = savedInstanceState.getString("after_text");
        }
        ((SearchPresenter) presenter).attachView(this);
        // Hot words are requested only after the view is attached, since the reply arrives through
        // onSuccess on this object.
        presenter.requestHotWords();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject json) {
        super.parseExtraParams(savedInstanceState, json);
        // A restored fragment turns off autoplay and drops the search index, so recreation does
        // not start playback again.
        if (savedInstanceState != null) {
            autoPlay = false;
            autoPlayInsert = false;
            pendingSearchIndex = -1;
        } else {
            // optString and optBoolean return empty and false for missing keys, so a plain launch
            // leaves no pending keyword.
            String keyIntent = json.optString("key");
            autoPlay = json.optBoolean("key_autoS_play");
            autoPlayInsert = json.optBoolean("key_autoS_play_insert");

            if (!TextUtils.isEmpty(keyIntent)) {
                try {
                    // The keyword arrives URL-encoded. If decoding fails, the method returns
                    // early, so pendingKeyword stays unset and no automatic search runs.
                    keyIntent = URLDecoder.decode(keyIntent, "utf-8");
                } catch (Exception e) {
                    Logger.error(TAG, "decode error : " + keyIntent, e);
                    return;
                }
                Logger.info(TAG, "keyword : " + keyIntent);
                pendingKeyword = keyIntent;
                // optInt gives 0 when the index key is absent, so a decoded keyword without an
                // index searches with index 0 rather than -1.
                pendingSearchIndex = json.optInt(JsonKeys.SEARCH_INDEX);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The banner scrolls only while the fragment is resumed. setBannerPlaying checks for null
        // because the banner is bound in initView.
        setBannerPlaying(true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        setBannerPlaying(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when the box has reported text at least once. onPresenterCreated reads the
        // value back into oldText.
        if (afterText != null) {
            outState.putString("after_text", afterText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideSoftInput();
        Logger.info(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SearchConvertLog.getInstance().reset();
        // Matches the register in onViewCreated, so events stop once the view is gone.
        EventBus.unregister(this);
    }

    @Override
    public String getPageType() {
        // A null manager means no search has run yet. Otherwise the page type of the first
        // BaseKuwoFragment child is reported, with "Search" as the fallback once results have been
        // removed.
        if (fragmentManager == null) {
            //什么都没搜索,起始页面
            return "Search";
        } else {
            List<Fragment> fragmentlist = fragmentManager.getFragments();
            for (Fragment fragment : fragmentlist) {
                if (fragment instanceof BaseKuwoFragment) {
                    BaseKuwoFragment baseFragment = (BaseKuwoFragment) fragment;
                    return baseFragment.getPageType();
                }
            }
            return "Search";
        }
    }

    @Override
    protected String getPageName() {
        // The name is resolved from resources once and cached in the inherited pageName field.
        if (pageName == null) {
            pageName = getString(R.string.search_page_name);
        }
        return pageName;
    }

    private void setBannerPlaying(boolean play) {
        if (null != bannerView) {
            bannerView.setAutoPlay(play);
        }
    }
}
