/*
 * Top-level artist screen. It asks the presenter for the artist categories, then builds one tab
 * and one ArtistChildFragment page per category, passing the category id as "id". onViewCreated
 * reads any preselected category from the arguments, starts the request and builds the views.
 * onCategoriesLoaded replaces the list and builds the indicator and pager. onLoadError shows a
 * state view whose retry repeats the request. Skin changes recolour the background, the tab text
 * and the indicator.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import presenters.ArtistPresenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import stats.StatisticsReporter;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccar.ui.relax.RelaxFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import adapterbase.ClassifyPagerAdapter;

import navigation.BundleUtils;
import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import contracts.ArtistView;

public class ArtistFragment extends BaseMvpFragment<ArtistView, ArtistPresenter> implements View.OnClickListener, ArtistView, LoadStateView.OnRetryListener {
    private KwIndicator indicator;
    private ViewPager viewPager;
    /**
     * Replaced, not appended to, by each onCategoriesLoaded; the pager adapter reads it for its
     * page count and titles.
     */
    private List<ArtistCategoryInfo> categoryList = new ArrayList<>();
    private LoadStateView statusView;
    private LinearLayout contentLayout;
    private IndicatorStyle indicatorStyle;
    /**
     * Category to open first, taken from the arguments and matched against the loaded list by type
     * id.
     */
    private ArtistCategoryInfo selectedCategory;

    public ArtistFragment() {
        setTopLayoutId(R.layout.fragment_title);
        // The layout is chosen once, at construction, from the screen orientation.
        setContentLayoutId(DeviceUtils.isVerticalScreen() ? R.layout.fragment_artist_vertical : R.layout.fragment_artist);
    }


    private void initViews(View view) {
        contentLayout = view.findViewById(R.id.ll_content);
        statusView = new LoadStateView(view, this);
        // The view helper is set up only in landscape.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        ViewUtils.setClickListeners(this
                , view.findViewById(R.id.iv_top_home)
                , view.findViewById(R.id.iv_search)
                , view.findViewById(R.id.iv_top_relax)
                , view.findViewById(R.id.tv_icon_back));
        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewpager);
        AutoSplitTextView tvTitle = view.findViewById(R.id.text_title);
        tvTitle.setText(getString(R.string.text_artist));
        // Applies the current skin once the views exist, using SkinManager's night-mode flag.
        boolean hasLogin = SkinManager.getInstance().isNightMode();
        updateLoginState(hasLogin);
    }

    private void initIndicatorAndPager() {
        // Tab labels follow the order of categoryList, which is also the page order, so tab i and
        // page i are the same category.
        List<String> tabs = new ArrayList<>();
        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0; i < categoryList.size(); i++) {
                tabs.add(categoryList.get(i).getName());
            }
        }
        IndicatorStyle style = DeviceUtils.isVerticalScreen() ? IndicatorFactory.createVertical(getContext(), tabs) : IndicatorFactory.createHorizontal(getContext(), tabs);
        indicator.setStyle(style);
        indicatorStyle = style;
        indicator.setVisibility(View.VISIBLE);
        ClassifyPagerAdapter adapter = new ClassifyPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return categoryList.size();
            }

            @Override
            public BaseKuwoFragment createFragment(int position) {
                ArtistChildFragment fragment = new ArtistChildFragment();
                String title = categoryList.get(position).getName();
                title = SourceType.makeNoEmptyStr(title);
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
                Bundle bundle = BaseKuwoFragment.createArguments(title, sourceType);
                // The category id is narrowed to int for the child page, which reads it with
                // getInt.
                bundle.putInt("id", (int) categoryList.get(position).getId());
                fragment.setArguments(bundle);
                return fragment;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports each selected page as OPEN_PAGE under this fragment's path plus the
                // category name, skipping positions beyond the list.
                if (categoryList != null && position < categoryList.size()) {
                    pageIndex = position;
                    String title = categoryList.get(position).getName();
                    title = SourceType.makeNoEmptyStr(title);
                    StatisticsReporter.report(SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title).generatePath(), "OPEN_PAGE");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicator.bindViewPager(viewPager);
        // Jumps to the preselected category. The loop does not stop at a match, so if several
        // categories share the type id, the last one is shown.
        if (selectedCategory != null && categoryList != null && !categoryList.isEmpty()) {
            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).getTypeId() == selectedCategory.getTypeId()) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        // Arguments are applied only on a fresh start; with a restored state, neither the
        // selection nor the parameters are read again.
        if (savedInstanceState != null) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // A failed lookup or cast is printed and leaves selectedCategory unset, so no tab is
        // preselected.
        try {
            selectedCategory = (ArtistCategoryInfo) BundleUtils.getValue(getArguments(), "artistcategory");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化： 解析参数
        parseParams(savedInstanceState, arguments);
    }

    @Override
    public void onLoadFinished(int index) {

    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        if (isNightMode) {
            int color = SkinManager.getInstance().getColor(R.color.deep_background);
            ViewUtils.setBackgroundColor(color, getRootView());
        } else {
            int color = SkinManager.getInstance().getColor(R.color.main_background_color);
            ViewUtils.setBackgroundColor(color, getRootView());
        }
        if (statusView != null) {
            statusView.refreshColors();
        }
        if (indicatorStyle != null) {
            indicatorStyle.setTextColorRes(isNightMode ? R.color.deep_text : R.color.shallow_text);
        }
        if (indicator != null) {
            indicator.refreshSkin();
        }
        ModuleFacade.impl.getMineProvider().applySkin(this, isNightMode);
    }

    @Override
    public void onCategoriesLoaded(KwList<ArtistCategoryInfo> data) {
        statusView.hideState();
        categoryList = data.getList();
        initIndicatorAndPager();
    }

    @Override
    public void onLoadError(int index) {
        if (index == 2) {
            statusView.showNetworkError();
        } else if (index == 3) {
            statusView.showEmpty();
        } else {
            statusView.showServerError();
        }
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onRetry() {
        statusView.showLoading();
        presenter.requestCategories();
    }

    @Override
    protected ArtistPresenter createPresenter() {
        return new ArtistPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_home:
                ChargeUtils.goHome(getContext());
                break;
            case R.id.iv_search:
                SearchFragment.clearSearchCache();
                break;
            case R.id.iv_top_relax:
                RelaxFragment.reportSource(getSourceType());
                break;
            case R.id.tv_icon_back:
                NavManager.popBackStack();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // 获取参数
        readArguments(savedInstanceState);

        presenter.attachView(this);
        presenter.requestCategories();

        initViews(view);

    }

}
