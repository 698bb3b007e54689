/*
 * Builds the favorites screen as a ViewPager of child pages, one per tab, with a tab indicator
 * above it. onViewCreated builds the tab titles first; initViews then creates the pages, and
 * createPages pairs each page with a title by index. Because of that pairing, the optional vinyl
 * and book entries have to be added under the same conditions and in the same order in both
 * places. Each lazy-loading child page gets arguments with its title, a source type derived from
 * this page, and list type 16.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsonKeys;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import helper.BusinessViewHelper;
import app.activity.MusicUtils;

import app.delegate.ModuleFacade;

import app.skin.SkinManager;

import baseadapter.FragmentTabAdapter;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我喜欢听
 */

public class MyCollectionFragment extends BaseKuwoFragment {

    private List<String> tabTitles;
    private List<String> tabLabels;
    private View businessLayout;
    private KwIndicator indicator;
    private ViewPager viewPager;
    /**
     * Read once when the fragment is constructed, so the tab titles and the pages agree on the
     * vinyl tab for the whole life of the fragment.
     */
    private boolean vinylEnabled = AppConfig.INSTANCE.isVinylEnabled();
    /**
     * -1 means no tab was requested, and the pager keeps its default first page.
     */
    private int initialTab = -1;

    /**
     * Vertical devices get their own title and content layouts, chosen when the fragment is
     * constructed.
     */
    public MyCollectionFragment() {
        if (DeviceUtils.isVertical()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_mycollection_vertical);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_mycollection);
        }
    }

    @Override
    protected String getPageName() {
        // The localized favorite title is resolved once and then cached in pageName.
        if (pageName == null) {
            pageName = getString(R.string.text_favorite);
        }
        return pageName;
    }

    @Override
    public String getPageType() {
        return "UserFavorite";
    }

    /**
     * Creates the pages in the same order as the titles in onViewCreated. Example: with vinyl
     * enabled and books disabled there are five pages (songs, song lists, vinyl, singers, albums),
     * matching tabTitles entries 0 to 4. Only LazyLoadFragment pages receive the title, source
     * type and list type.
     */
    private List<BaseKuwoFragment> createPages() {
        List<BaseKuwoFragment> pages = new ArrayList<>();
        pages.add(new MusicListFragment());
        pages.add(new LocalSongListResultFragment());
        if (vinylEnabled) {
            pages.add(new LocalVinylAlbumFragment());
        }
        pages.add(new LocalArtistResultFragment());
        pages.add(new LocalAlbumResultFragment());
        if (ModuleFacade.impl.getBookConfig().isEnabled()) {
            pages.add(new BookResultFragment());
        }
        for (int i = 0; i < pages.size(); ++i) {
            if (pages.get(i) instanceof LazyLoadFragment) {
                LazyLoadFragment lazyLoadFragment = (LazyLoadFragment) pages.get(i);
                String title = tabTitles.get(i);
                Bundle bundle = BaseKuwoFragment.createArguments(
                        title, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title));
                bundle.putInt("key_musiclist_type", 16);
                lazyLoadFragment.setArguments(bundle);
            }
        }
        return pages;
    }

    private void initViews(View root) {
        TextView titleTextView = root.findViewById(R.id.text_title);
        titleTextView.setText(getString(R.string.mine_collect));

        indicator = root.findViewById(R.id.indicator);
        viewPager = root.findViewById(R.id.viewpager);

        // When mirrored padding is needed, the right padding is set to the current left padding so
        // both sides match.
        if (ModuleFacade.impl.needsMirroredPadding()) {
            ViewGroup pager = viewPager;
            pager.setPadding(pager.getPaddingLeft(), viewPager.getPaddingTop(),
                    viewPager.getPaddingLeft(), viewPager.getPaddingBottom());
        }
        // The indicator gets a separate copy of the titles rather than tabTitles itself.
        tabLabels = new ArrayList<>(tabTitles);
        IndicatorStyle style;
        if (DeviceUtils.isVertical()) {
            style = IndicatorFactory.createVertical(getContext(), tabLabels);
        } else {
            style = IndicatorFactory.createHorizontal(getContext(), tabLabels);
        }
        indicator.setNavigator(style);
        indicator.setVisibility(View.VISIBLE);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), createPages());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected page in pageIndex.
                pageIndex = position;
            }
        });
        // Setting the offscreen limit to the page count keeps every tab's fragment alive, so
        // switching tabs does not rebuild or reload the pages.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        // The requested tab is selected before the indicator is bound, so the indicator starts on
        // that tab.
        if (initialTab != -1) {
            viewPager.setCurrentItem(initialTab);
        }
        indicator.bindViewPager(viewPager);
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    public static void setSourcePath(SourceType type) {
        String path;
        // A null source type clears the charge source path to an empty string.
        if (type != null) {
            path = type.generatePath();
        } else {
            path = "";
        }
        ChargeUtils.setSourcePath(path);
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        BusinessViewHelper.updateSkin(isLogin, businessLayout);
        // Picks the deep or the main background color for the root view, then refreshes the
        // indicator if it exists and applies the module's skin rules.
        if (isLogin) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
        }
        if (indicator != null) {
            indicator.refreshSkin();
        }
        ModuleFacade.impl.getSkinApplier().apply(this, isLogin);
    }

    @Override
    protected void parseExtraParams(Bundle args, JSONObject data) {
        super.parseExtraParams(args, data);
        // When the fragment has arguments, any requested tab is dropped. Otherwise the TAB value
        // from the JSON is parsed with 0 as the fallback, so "2" opens the third tab.
        if (args != null) {
            initialTab = -1;
        } else {
            String tab = data.optString(JsonKeys.TAB);
            initialTab = StringUtils.parseInt(tab, 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        parseParams(savedInstanceState, arguments);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MusicUtils.prepareCollection();
        View layoutPlay = view.findViewById(R.id.layout_play_big);
        // The view helper is set up only in landscape and only when the big play layout exists in
        // this layout.
        if (!DeviceUtils.isVertical() && layoutPlay != null) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        // The titles must be built before initViews, because createPages reads them by index.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.single));
        tabTitles.add(getString(R.string.songlist));
        if (vinylEnabled) {
            tabTitles.add(getString(R.string.text_item_name_vinyl));
        }
        tabTitles.add(getString(R.string.singer));
        tabTitles.add(getString(R.string.album));
        if (ModuleFacade.impl.getBookConfig().isEnabled()) {
            tabTitles.add(getString(R.string.book_collect));
        }
        initViews(view);
        businessLayout = view.findViewById(R.id.layout_business);
        // The business area is bound with code 2, the current night-mode flag and this page's
        // source type.
        BusinessViewHelper.bind(this, businessLayout, 2, SkinManager.getInstance().isNightMode(), getSourceType());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
