/*
 * Shows the FM locations as a row of tabs over a pager with one station-list page per location.
 * onFirstVisible makes the load-state view, attaches the presenter and starts loading. The
 * presenter answers through onSuccess or onLoadStateChanged. onSuccess keeps a copy of the list in
 * locations and passes it to showLocations, which refills the pager adapter and rebuilds the tab
 * mediator so each tab gets a styled TextView. showLocations does nothing until onViewCreated has
 * made the adapter. A page-change callback and every rebuild restyle the tabs so the selected one
 * is bold with an underline background.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmlocation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenrevik.base.bean.fm.Location;
import cn.zenrevik.base.uilib.TabMediator;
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

import app.skin.SkinManager;
import skinview.SkinViewHelper;

public class RadioFmLocationFragment extends BaseMvpFragment<RadioFmLocationView, RadioFmLocationPresenter>
        implements RadioFmLocationView {

    private static final String TAG = RadioFmLocationFragment.class.getSimpleName();

    private View categoryLayout;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private LocationPagerAdapter adapter;
    private TabMediator tabMediator;
    private ViewPager2.OnPageChangeCallback pageCallback;
    private LoadStateView statusView;

    /**
     * Last list that loaded, kept so a theme change can rebuild the tabs with new colors. It
     * starts empty, so a theme change before data arrives builds nothing.
     */
    private List<Location> locations = new ArrayList<>();

    public RadioFmLocationFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.fragment_radio_fm_category);
    }

    @Override
    public void onLoadStateChanged(int statusCode) {
        if (statusView == null) {
            return;
        }

        statusView.hideState();
        // Code 3 is what the presenter sends for an empty result (or one holding only location 3).
        // Code 2 shows the network error, and any other code falls through to the server error.
        if (statusCode == 3) {
            statusView.showEmpty();
        } else if (statusCode == 2) {
            statusView.showNetworkError();
        } else {
            statusView.showServerError();
        }
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);

        int bgColor = SkinManager.getInstance().getColor(isNight ? R.color.deep_background : R.color.main_background_color);
        ViewUtils.setBackgroundColor(bgColor, getRootView());

        PlayController vh = getViewHelper();
        if (vh != null) {
            vh.updateTheme(isNight);
        }

        // Tabs are rebuilt here because createTabView reads night mode only when a tab view is
        // made, so existing tabs keep their old color selector.
        if (locations != null && locations.size() > 0) {
            showLocations(locations);
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View root = getRootView();
        if (root != null) {
            // The retry action reruns loadData, so a failed or empty load can be requested again
            // from the state view.
            statusView = new LoadStateView(root, this::loadData);
        }

        // The presenter must be attached before loadData, because it drops a result when getView()
        // is null.
        presenter.attachView(this);
        loadData();
    }

    @Override
    public void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    protected RadioFmLocationPresenter createPresenter() {
        return new RadioFmLocationPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The callback restyles tabLayout, so it is unregistered with the view, and the mediator
        // is detached from the same tabs.
        if (viewPager != null && pageCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }

        if (tabMediator != null) {
            tabMediator.detach();
        }
    }

    @Override
    public void onSuccess(List<Location> list) {
        if (statusView != null) {
            statusView.hideState();
        }

        // A null list leaves the current tabs as they are; the presenter itself sends error 3
        // instead of null.
        if (list == null) {
            return;
        }

        locations.clear();
        locations.addAll(list);
        showLocations(list);
    }

    private void loadData() {
        presenter.loadLocations();
    }

    /**
     * The position indexes the same list that was given to the adapter, so it stays within the
     * page count.
     */
    private void configureTab(List<Location> locations, TabLayout.Tab tab, int position) {
        String name = locations.get(position).getName();
        createTabView(tab, name);
    }

    private void createTabView(TabLayout.Tab tab, String name) {
        TextView textView = new TextView(getActivity());
        textView.setText(name);
        // A color state list is used so the text color follows the tab's selected state; the night
        // or day variant is fixed when the view is created.
        int tabCategorySelectId = SkinManager.getInstance().isNightMode() ? R.color.fm_category_tab_selector_deep : R.color.fm_category_tab_selector;
        textView.setTextColor(ContextCompat.getColorStateList(getContext(), tabCategorySelectId));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling it
        // a second time as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.fm_category_tab_txt));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        tab.setCustomView(textView);
    }

    private void updateTabStyles(TabLayout tabLayout, int selectedIndex) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            // Every tab must carry the TextView set in createTabView, or this cast fails.
            TextView customView = (TextView) tabLayout.getTabAt(i).getCustomView();
            if (i == selectedIndex) {
                customView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                SkinViewHelper.setBackgroundRes(customView, R.drawable.top_navi_line);
            } else {
                customView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                SkinViewHelper.setBackgroundRes(customView, -1);
            }
        }
    }

    private void showLocations(List<Location> locations) {
        // Before onViewCreated the adapter is null and the list is only kept in locations.
        if (adapter != null) {
            adapter.setLocations(locations);
            // setLocations alone does not refresh the pager; the adapter's page count changes only
            // after this notification.
            adapter.notifyDataSetChanged();

            // The old mediator is detached first so that only one mediator fills tabLayout.
            if (tabMediator != null) {
                tabMediator.detach();
            }

            tabMediator = new TabMediator(tabLayout, viewPager,
                    (tab, position) -> configureTab(locations, tab, position));
            tabMediator.attach();
            // The new tabs start unstyled, and the page callback reacts only to a page selection,
            // so the current page is styled here.
            updateTabStyles(tabLayout, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = view.findViewById(R.id.text_title);
        textView.setText(getResources().getText(R.string.fm_city));

        categoryLayout = view.findViewById(R.id.radio_fm_category_layout);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);

        // The play controller exists only outside compact mode, which is why updateLoginState
        // null-checks getViewHelper.
        if (!DeviceUtils.isCompactMode()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        adapter = new LocationPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The pager does not save its own state; the pages come back from freshly loaded locations
        // instead.
        viewPager.setSaveEnabled(false);

        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateTabStyles(tabLayout, position);
            }
        };
        viewPager.registerOnPageChangeCallback(pageCallback);

        // Applies the theme once the views exist; on first creation locations is still empty, so
        // no tabs are built here.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Builds one RadioFmSublistFragment page per location from its own copy of the list, replaced
     * only by setLocations.
     */
    static class LocationPagerAdapter extends FragmentStateAdapter {

        private final List<Location> locations = new ArrayList<>();

        public LocationPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        public void setLocations(List<Location> newLocations) {
            locations.clear();
            locations.addAll(newLocations);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // list type 2: contents of a location
            return new RadioFmSublistFragment(2, locations.get(position).getId().intValue());
        }

        /**
         * The count follows the last setLocations call, for example 4 locations give 4 pages and 4
         * tabs.
         */
        @Override
        public int getItemCount() {
            return locations.size();
        }
    }
}
