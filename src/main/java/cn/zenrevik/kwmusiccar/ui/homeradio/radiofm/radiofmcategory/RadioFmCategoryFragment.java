/*
 * Shows FM radio categories as tabs above a swipeable pager, with each page a sublist fragment for
 * one category id. On first visibility the presenter is attached and asked to load. Its result
 * arrives in onSuccess, which caches the list and calls showCategories; that refills the pager
 * adapter and rebuilds the TabLayoutMediator. Load failures go through onLoadStateChanged to the
 * LoadStateView, whose retry callback loads again. updateLoginState recolors the root and rebuilds
 * the tabs from the cached list, so tab colors follow the current night mode. showCategories does
 * nothing until onViewCreated has created pagerAdapter.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmcategory;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.skin.SkinManager;
import skinview.SkinViewHelper;

import com.google.android.material.tabs.TabLayoutMediator;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmsublist.RadioFmSublistFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayController;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import category.FmCategory;

public class RadioFmCategoryFragment extends BaseMvpFragment<RadioFmCategoryView, RadioFmCategoryPresenter> implements RadioFmCategoryView {
    private static final String TAG = RadioFmCategoryFragment.class.getSimpleName();
    private LoadStateView stateView;
    private View categoryLayout;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private TabLayoutMediator tabMediator;
    private ViewPager2.OnPageChangeCallback pageCallback;
    /**
     * Copy of the last non-null list delivered to onSuccess. updateLoginState re-renders from it,
     * so a theme switch recreates the tab views with the matching color selector.
     */
    private final List<FmCategory> categories = new ArrayList<>();

    public RadioFmCategoryFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.fragment_radio_fm_category);
    }

    @Override
    public void onLoadStateChanged(int state) {
        if (stateView == null) return;
        stateView.hideState();
        // hideState first clears whatever was showing. State 3 is empty, and the presenter sends 3
        // for a null or empty list. State 2 is a network error. Any other value, including a
        // nonzero repository error code passed through unchanged, shows a server error.
        if (state == 3) {
            stateView.showEmpty();
        } else if (state == 2) {
            stateView.showNetworkError();
        } else {
            stateView.showServerError();
        }
    }

    @Override
    protected void updateLoginState(boolean isLogout) {
        super.updateLoginState(isLogout);
        int bgColor = SkinManager.getInstance().getColor(isLogout ? R.color.deep_background : R.color.main_background_color);
        ViewUtils.setBackgroundColor(bgColor, getRootView());
        PlayController helper = getViewHelper();
        if (helper != null) {
            helper.updateTheme(isLogout);
        }
        // Re-renders only when data exists. createTabView picks its color list from night mode
        // when the tab is created, so existing tab views would otherwise keep the old colors.
        if (categories.size() > 0) {
            showCategories(categories);
        }
    }

    @Override
    protected void onFirstVisible(@Nullable Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View root = getRootView();
        if (root != null) {
            // stateView is created only here, so before first visibility both onLoadStateChanged
            // and showLoading do nothing.
            stateView = new LoadStateView(root, this::retryLoad);
        }
        presenter.attachView(this);
        presenter.loadCategories();
    }

    @Override
    public void showLoading() {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    @Override
    protected RadioFmCategoryPresenter createPresenter() {
        return new RadioFmCategoryPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the page callback and detaches the mediator so the destroyed view's pager
        // and tab layout no longer drive tab restyling.
        if (viewPager != null && pageCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        if (tabMediator != null) {
            tabMediator.detach();
        }
    }

    @Override
    public void onSuccess(List<FmCategory> list) {
        if (stateView != null) {
            stateView.hideState();
        }
        // A null list keeps the previous categories and tabs, although the state view above has
        // already been hidden.
        if (list == null) return;
        categories.clear();
        categories.addAll(list);
        showCategories(list);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(R.id.text_title);
        titleView.setText(getResources().getText(R.string.fm_category));
        categoryLayout = view.findViewById(R.id.radio_fm_category_layout);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout.setTabIndicatorFullWidth(false);

        if (!DeviceUtils.isSmallPlayControlHidden()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        pagerAdapter = new CategoryPagerAdapter(this);
        // Turns off ViewPager2's own saved-state handling, so its state is not restored on
        // recreation and pages come only from the items set by showCategories.
        viewPager.setSaveEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        // 根据 ViewPager2 的页面状态，更新 TabLayout 选中项的样式。
        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateTabStyles(tabLayout, position);
            }
        };
        viewPager.registerOnPageChangeCallback(pageCallback);
        // Keeps one page on each side of the current one created in addition to the visible page.
        viewPager.setOffscreenPageLimit(1);
        // Applies the current theme once the views exist. If categories still holds data from an
        // earlier view of this fragment, the tabs are rebuilt as well.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void retryLoad() {
        presenter.loadCategories();
    }

    /**
     * position indexes the list captured when the mediator was created; it matches the adapter's
     * items because both come from the same showCategories call.
     */
    private void configureTab(List<FmCategory> categories, TabLayout.Tab tab, int position) {
        createTabView(tab, categories.get(position).getName());
    }

    private void createTabView(TabLayout.Tab tab, String text) {
        TextView tabText = new TextView(getActivity());
        tabText.setText(text);
        // The color state list is chosen by night mode at creation time, and the selector supplies
        // the selected and unselected text colors.
        int resId = SkinManager.getInstance().isNightMode() ? R.color.fm_category_tab_selector_deep : R.color.fm_category_tab_selector;
        tabText.setTextColor(ContextCompat.getColorStateList(getContext(), resId));
        // getDimensionPixelSize already returns pixels, so the PX unit avoids scaling the size a
        // second time.
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fm_category_tab_txt));
        tabText.setGravity(Gravity.CENTER_HORIZONTAL);
        tab.setCustomView(tabText);
    }

    /**
     * The selected tab gets bold text and the underline drawable; every other tab gets normal text
     * and has its background cleared with -1. The cast assumes each tab's custom view was set by
     * createTabView.
     */
    private void updateTabStyles(TabLayout tabLayout, int selectedIndex) {
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView tabText = (TextView) tab.getCustomView();
            if (i == selectedIndex) {
                tabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                SkinViewHelper.setBackgroundResource(tabText, R.drawable.top_navi_line);
            } else {
                SkinViewHelper.setBackgroundResource(tabText, -1);
                tabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    /**
     * The order matters here. Items are set and notified before the new mediator attaches, because
     * attach builds one tab per adapter item. The old mediator is detached first so two mediators
     * never drive the same TabLayout. Styles are applied last for the current page, because the
     * page callback only restyles when a page is selected.
     */
    private void showCategories(List<FmCategory> list) {
        if (pagerAdapter == null) return;
        pagerAdapter.setItems(list);
        pagerAdapter.notifyDataSetChanged();
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(list, tab, position));
        tabMediator.attach();
        updateTabStyles(tabLayout, viewPager.getCurrentItem());
    }

    /**
     * One page per category; FragmentStateAdapter asks createFragment for each position as it is
     * needed.
     */
    static class CategoryPagerAdapter extends FragmentStateAdapter {
        private final List<FmCategory> items = new ArrayList<>();

        public CategoryPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        public void setItems(List<FmCategory> list) {
            items.clear();
            items.addAll(list);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Every page gets the same first argument, 1; only the category id taken from items
            // differs between pages.
            int continent = 1;
            return new RadioFmSublistFragment(continent, items.get(position).getId());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
