/*
 * Shows song lists grouped by category as tabs of a ViewPager, with one SongListFragment per
 * category. onViewCreated reads the categories from the arguments and binds the views.
 * onFirstVisible attaches the presenter and then either builds the pager at once or asks the
 * presenter to load categories; in that case onSuccess builds the pager when the result arrives.
 * The categoryLists field drives every step: it supplies the tab titles, the child fragments, the
 * first tab chosen through pageTag, and the statistics path sent when a page is selected.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import presenters.ClassifiedSongListPresenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.delegate.ModuleFacade;

import app.skin.SkinManager;

import stats.StatisticsReporter;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.bean.SongListTypeDetailData;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

import navigation.BundleUtils;

import org.json.JSONObject;

import contract.ClassifiedSongListView;

public class ClassifiedSongListFragment extends BaseMvpFragment<ClassifiedSongListView, ClassifiedSongListPresenter>
        implements ClassifiedSongListView,
        ViewPager.OnPageChangeListener {

    /**
     * Categories shown as tabs, in the same order as the pager pages and indicator titles. Null
     * until read from the arguments or delivered by onSuccess.
     */
    private List<KwList<CategoryListInfo>> categoryLists;
    /**
     * Created on the first setupPager call and reused after that, so a later category list does
     * not rebuild the child fragments.
     */
    private FragmentTabAdapter pagerAdapter;
    private KwIndicator indicator;
    private ViewPager viewPager;
    private LinearLayout contentLayout;
    private FragmentManager childFragmentManager;
    private View rootView;
    private IndicatorStyle tabData;
    /**
     * Name of the category to open first. It is read from the "key_tag" extra param only when
     * there is no saved state.
     */
    private String pageTag;
    private LoadStateView loadingView;

    /**
     * The layout is fixed at construction from the screen orientation; vertical screens get their
     * own content layout.
     */
    public ClassifiedSongListFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(DeviceUtils.isVerticalScreen()
                ? R.layout.fragment_song_list_type_detail_vertical
                : R.layout.fragment_song_list_type_detail);
    }

    /**
     * Builds one SongListFragment per category, in list order. Each gets the category name as its
     * tag, a source-type path made of this fragment's root plus the non-empty name, its position
     * under "index" and the category itself under "list". A null category list gives an empty
     * fragment list.
     */
    private List<BaseKuwoFragment> createFragments() {
        List<BaseKuwoFragment> fragments = new ArrayList<>();
        if (categoryLists != null) {
            for (int i = 0; i < categoryLists.size(); i++) {
                SongListFragment songListFragment = new SongListFragment();
                songListFragment.setFragmentTag(categoryLists.get(i).getName());
                String noEmptyStr = SourceType.makeNoEmptyStr(categoryLists.get(i).getName());
                Bundle bundle = BaseKuwoFragment.createArguments(noEmptyStr, SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild(noEmptyStr));
                bundle.putInt("index", i);
                bundle.putSerializable("list", categoryLists.get(i));
                songListFragment.setArguments(bundle);
                fragments.add(songListFragment);
            }
        }
        return fragments;
    }

    private void initViews(View view) {

        contentLayout = view.findViewById(R.id.ll_content);
        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewpager);
        AutoSplitTextView titleView = view.findViewById(R.id.text_title);
        titleView.setText("分类歌单");
        // This must be set before setupPager, which hands it to the adapter.
        childFragmentManager = getChildFragmentManager();
        // Applies the current skin here. tabData is still null at this point, so only the
        // background, the indicator and the skin helper are affected.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Selects the tab whose name equals pageTag exactly, and falls back to the first tab when
     * there is no tag or no match. For example, with categories A, B, C and pageTag "C", page 2 is
     * selected. It runs after the adapter is set so that the pages exist.
     */
    private void jumpToTag() {
        if (categoryLists == null || categoryLists.isEmpty()) {
            Logger.log("ClassifiedSongListFragm", "jumpPage: kwLists is null or empty");
            return;
        }
        if (TextUtils.isEmpty(pageTag)) {
            viewPager.setCurrentItem(0);
        } else {
            boolean find = false;
            for (int i = 0; i < categoryLists.size(); i++) {
                if (categoryLists.get(i).getName().equals(pageTag)) {
                    viewPager.setCurrentItem(i);
                    find = true;
                    break;
                }
            }
            if (!find) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Retry action for the load-state view; it asks the presenter to fetch the categories again.
     */
    private void retryLoad() {
        presenter.loadCategories();
    }

    /**
     * Does nothing without arguments. When parseParams returns false, the categories come from a
     * SongListTypeDetailData stored under "categoryList". When it returns true, categoryLists is
     * left as it was.
     */
    private void readCategoryList(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        boolean isParseParam = parseParams(savedInstanceState, arguments);

        if (!isParseParam) {
            SongListTypeDetailData data = (SongListTypeDetailData) BundleUtils.getValue(getArguments(), "categoryList");
            if (data != null) {
                categoryLists = data.getCategoryLists();
            }
        }
    }

    /**
     * Builds the tab titles from the category names (no titles if there are none) and styles the
     * indicator. It then binds the adapter and this listener to the pager and jumps to the tagged
     * tab.
     */
    private void setupPager() {

        List<String> titles = new ArrayList<>();
        if (categoryLists != null) {
            for (int i = 0; i < categoryLists.size(); i++) {
                titles.add(categoryLists.get(i).getName());
            }
        }
        tabData = IndicatorFactory.createStyle(getContext(), titles);
        indicator.setStyle(tabData);
        indicator.setVisibility(View.VISIBLE);

        if (pagerAdapter == null) {
            pagerAdapter = new FragmentTabAdapter(childFragmentManager, createFragments());
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Keeps two pages on each side of the current one alive, so nearby tabs are not recreated
        // when swiping.
        viewPager.setOffscreenPageLimit(2);
        indicator.bindViewPager(viewPager);
        jumpToTag();
    }


    /**
     * Clears any earlier state first. It then shows the server error for 3, the network error for
     * 2, and the loading view for any other value. It does nothing until onFirstVisible has
     * created loadingView.
     */
    @Override
    public void showLoadState(int state) {
        if (loadingView == null) {
            return;
        }
        loadingView.hideState();
        if (state == 3) {
            loadingView.showServerError();
        } else if (state == 2) {
            loadingView.showNetworkError();
        } else {
            loadingView.showLoading();
        }
    }

    /**
     * Chooses the deep or main background and the deep or shallow tab text colour from the flag,
     * then refreshes the indicator and applies the skin helper. The null checks let it run before
     * the pager exists.
     */
    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        int backgroundColor = isLogin ? R.color.deep_background : R.color.main_background_color;
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(backgroundColor), getRootView());
        if (tabData != null) {
            tabData.setTextColorRes(isLogin ? R.color.deep_text : R.color.shallow_text);
        }
        if (indicator != null) {
            indicator.refreshSkin();
        }
        ModuleFacade.impl.getSkinHelper().applySkin(this, isLogin);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Attaches the presenter before any load so that results can reach this view. The
     * LoadStateView is built on the root view with retryLoad as its retry action. If categories
     * came with the arguments, the pager is built directly; otherwise a load starts and onSuccess
     * builds the pager.
     */
    @Override
    protected void onFirstVisible(@Nullable Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);

        presenter.attachView(this);

        View view = getRootView();
        if (view != null) {
            loadingView = new LoadStateView(view, this::retryLoad);
        }

        if (categoryLists != null && categoryLists.size() > 0) {
            setupPager();
        } else {
            presenter.loadCategories();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hideState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected ClassifiedSongListPresenter createPresenter() {
        return new ClassifiedSongListPresenter();
    }

    /**
     * Reads the start tab only on a fresh start; with saved state it returns before touching
     * pageTag. optString gives an empty string for a missing key, and jumpToTag treats that as no
     * tag.
     */
    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject params) {
        super.parseExtraParams(savedInstanceState, params);

        if (savedInstanceState != null) {
            return;
        }
        pageTag = params.optString("key_tag");
    }

    /**
     * The categories must be read here, before initViews and before onFirstVisible chooses between
     * setupPager and loading. The view helper is set up only on non-vertical screens.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = getRootView();
        readCategoryList(savedInstanceState);

        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        initViews(rootView);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Ignores positions past the end of the list. Otherwise it records the position and sends an
     * OPEN_PAGE event whose path is the root source type plus the category name; for example,
     * selecting tab 1 named B sends the root path with B appended.
     */
    @Override
    public void onPageSelected(int position) {
        if (categoryLists == null || position >= categoryLists.size()) {
            return;
        }
        pageIndex = position;

        KwList<CategoryListInfo> list = categoryLists.get(position);
        if (list == null) {
            return;
        }
        String pageName = SourceType.makeNoEmptyStr(list.getName());
        StatisticsReporter.sendEvent(SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName).generatePath(), "OPEN_PAGE");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Hides the load state, replaces the categories and builds the pager. An adapter that already
     * exists keeps its earlier fragments.
     */
    @Override
    public void onSuccess(List<KwList<CategoryListInfo>> lists) {

        if (loadingView != null) {
            loadingView.hideState();
        }
        categoryLists = lists;
        setupPager();
    }
}
