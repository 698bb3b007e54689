/*
 * Shows the recently played screen as a row of tabs, one child page per shown source: a music
 * list, the prinedor page when that module is on, a vinyl list when config enables it, and a 51
 * list. onViewCreated reads the arguments first and then builds the tab titles. initTabs then sets
 * up the indicator and the ViewPager and calls createFragments, which builds the pages in the same
 * order as the titles, so a title and its page share an index. The static indices and the two show
 * flags map a requested tab number onto the tabs actually shown.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import baseadapter.FragmentTabAdapter;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsonKeys;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import config.AppConfig;

public class RecentListFragment extends BaseKuwoFragment implements View.OnClickListener {

    /**
     * Indices assume the tab order music, prinedor, vinyl, 51. When the prinedor module is off,
     * both shift down by one. They are computed once, when the class loads.
     */
    public static int vinylTabIndex = 2;
    public static int tab51Index = 3;
    static  {
        if(!ModuleFacade.impl.getPrineDorModule().isEnabled()){
            vinylTabIndex=1;
            tab51Index = 2;
        }
    }


    private ViewPager viewPager;
    private KwIndicator indicator;
    private List<String> tabTitles;
    private boolean show51Tab = true;
    private boolean showVinylTab = AppConfig.INSTANCE.isVinylEnabled();
    /**
     * The tab to select once the pager is built, where -1 leaves the pager on its default first
     * page. parseExtraParams sets it before initTabs reads it.
     */
    private int initialTab = -1;

    /**
     * Layouts are chosen by screen orientation, and vertical screens get the vertical variants of
     * both the title bar and the content.
     */
    public RecentListFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_recent_vertical);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_recent);
        }

    }

    /**
     * Builds one child page per title and gives each its arguments. fragmentList is indexed by the
     * title index, so both lists must hold the same tabs in the same order, or get(i) picks the
     * wrong page or throws. tabTitles must be filled before this runs.
     */
    private List<BaseKuwoFragment> createFragments() {
        List<BaseKuwoFragment> fragmentList = new ArrayList<>();

        MusicListFragment musicListFragment = new MusicListFragment();
        RecentPrineDorFragment recentChangingFragment = new RecentPrineDorFragment();

        MusicListFragment vinylListFragment = new MusicListFragment();
        MusicListFragment fiveOneListFragment = new MusicListFragment();
        fragmentList.add(musicListFragment);

        if (ModuleFacade.impl.getPrineDorModule().isEnabled()){
            fragmentList.add(recentChangingFragment);
        }

        if (showVinylTab) {
            fragmentList.add(vinylListFragment);
        }
        if (show51Tab) {
            fragmentList.add(fiveOneListFragment);
        }

        // Each page gets its title as its name, plus a source path made by appending the title to
        // this screen's source type.
        for (int i = 0; i < tabTitles.size(); i++) {
            String fragmentName = tabTitles.get(i);
            Bundle arg = BaseKuwoFragment.createArguments(
                    fragmentName,
                    SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(fragmentName)
            );
            // Each music list tab gets its list type here. The prinedor tab gets none.
            if (i == 0) {
                arg.putInt("key_musiclist_type", 1);
            } else if(showVinylTab && i == vinylTabIndex){
                arg.putInt("key_musiclist_type", 20);
            }else if(i == (showVinylTab ? tab51Index : tab51Index - 1)){
                arg.putInt("key_musiclist_type", 21);
            }

            BaseKuwoFragment fragment = fragmentList.get(i);
            if (fragment != null) {
                // Only the first tab takes auto_play from this fragment's own arguments,
                // defaulting to false. The other tabs get no auto_play key from here.
                if (i == 0) {
                    Bundle value = getArguments();
                    if (value != null) {
                        boolean autoPlay = value.getBoolean("auto_play", false);
                        arg.putBoolean("auto_play", autoPlay);
                    }
                }
                fragment.setArguments(arg);
            }
        }
        return fragmentList;
    }

    /**
     * Runs after tabTitles is built, because the indicator style and the pages both come from it.
     * The indicator is bound after the adapter is set, and the jump to initialTab comes last, once
     * the pager has its pages.
     */
    private void initTabs(View view) {
        TextView titleTv = view.findViewById(R.id.text_title);
        titleTv.setText(getString(R.string.text_recently));
        ViewUtils.setOnClickListener(this, view.findViewById(R.id.iv_search), view.findViewById(R.id.tv_icon_back));
        RecentListFragment.this.indicator = view.findViewById(R.id.indicator);
        RecentListFragment.this.viewPager = view.findViewById(R.id.viewpager);
        IndicatorStyle indicatorStyle;

        if (DeviceUtils.isVerticalScreen()) {
            indicatorStyle = IndicatorFactory.createVertical(this.getContext(), tabTitles);
        } else {
            indicatorStyle = IndicatorFactory.createHorizontal(this.getContext(), tabTitles);
        }

        RecentListFragment.this.indicator.setStyle(indicatorStyle);
        RecentListFragment.this.indicator.setVisibility(View.VISIBLE);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), createFragments());
        RecentListFragment.this.viewPager.setAdapter(adapter);

        // Keeps every tab page in memory off screen, so switching tabs does not recreate the child
        // fragments.
        RecentListFragment.this.viewPager.setOffscreenPageLimit(adapter.getCount());
        RecentListFragment.this.indicator.bindViewPager(viewPager);
        if (initialTab != -1) {
            viewPager.setCurrentItem(initialTab);
        }
    }

    public static void clearCache() {
        ChargeUtils.clearCache();
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);
        if (isNight) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), this.getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), this.getRootView());
        }
        if (indicator != null) {
            indicator.refreshColors();
        }
        ModuleFacade.impl.getSkinHandler().applySkin(RecentListFragment.this, isNight);
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject extra) {
        super.parseExtraParams(savedInstanceState, extra);
        if (savedInstanceState != null) {
            initialTab = -1;
        } else {
            int intTab = StringUtils.toInt(extra.optString(JsonKeys.KEY_TAB), 0);
            initialTab = intTab;
            // shift the requested tab index down for every hidden tab before it
            if (!show51Tab) {
                if(intTab == tab51Index){
                    initialTab = 0;
                }else if(intTab > tab51Index){
                    intTab = intTab-1;
                    initialTab = intTab;
                }
            }
            // For example, with prinedor shown and vinyl hidden, request 3 becomes 2 and request
            // 2 becomes 0.
            if(!showVinylTab){
                // This compares initialTab, which the 51 step may already have set to 0, so a
                // request sent there stays on the first tab.
                if(initialTab == vinylTabIndex){
                    initialTab = 0;
                }else if (initialTab > vinylTabIndex){
                    intTab = intTab-1;
                    initialTab = intTab;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search) {
            SearchFragment.clearSearchCache();

        } else if (id == R.id.tv_icon_back) {
            NavManager.popBackStack();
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // parseParams runs first so that initialTab is set before initTabs uses it.
        super.onViewCreated(view, savedInstanceState);
        parseParams(savedInstanceState, getArguments());
        View playBig = view.findViewById(R.id.layout_play_big);
        if (!DeviceUtils.isVerticalScreen() && null != playBig) {
            //播放大条横屏
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        // Titles are added in the fixed order music, prinedor, vinyl, 51, skipping tabs that are
        // off. createFragments and the static indices rely on this order.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.mine_downloaded_music));
        if (ModuleFacade.impl.getPrineDorModule().isEnabled()) {
            tabTitles.add(getString(R.string.mine_downloaded_ct));
        }
        if (showVinylTab) {
            tabTitles.add(getString(R.string.text_item_name_vinyl));
        }
        if (show51Tab) {
            tabTitles.add(getString(R.string.text_item_name_51));
        }

        initTabs(view);
        // Applies the current day or night mode once the views exist.
        this.updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    public String getPageType() {
        return "PlayRecord";
    }

    @Override
    protected String getPageName() {
        // The name is resolved on the first call and then cached in pageName.
        if (pageName == null) {
            pageName = getString(R.string.text_recently);
        }
        return pageName;
    }
}
