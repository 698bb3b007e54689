/*
 * Shows the daily recommendation screen: a titled page with a themed background image and a
 * looping Lottie animation over a ViewPager2 of list pages, one per entry in tabTitles. Arguments
 * are read in onCreate, before any view exists, because onViewCreated builds the child pages from
 * the autoPlay and initialIndex they set. The boolean passed to updateLoginState picks the night
 * assets when true and the light ones when false, and is pushed down to every child page and tab.
 * Tab looks come from an optional tabStyler or, when none is set, from the built-in per-position
 * drawables.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import a9.DailyPresenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.KwLottieAnimationView;
import cn.zenrevik.base.uilib.KwTabLayout;
import cn.zenrevik.base.uilib.TabMediator;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsonKeys;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.dailyrecommendsublist.DailyRecommendListFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayController;
import cn.zenrevik.statistics.SourceType;

import com.google.android.material.tabs.TabLayout;

import d4.DailyFragmentAdapter;

import space.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import imageloader.ImageLoader;

import mvp.BaseView;

public class DailyRecommendFragment
        extends ImmerseStatusBarFragment<Object, DailyPresenter>
        implements BaseView, TabLayout.OnTabSelectedListener {

    /**
     * Its length sets how many child pages and tabs exist, and updateTabView indexes it by tab
     * position.
     */
    public static final String[] tabTitles = {"发现"};

    private TextView titleView;
    private RelativeLayout titleLayout;
    private KwTabLayout tabLayout;
    private ViewPager2 viewPager;

    /**
     * Shows the static background image, loaded with bgRequestOptions, beneath the Lottie
     * animation.
     */
    private ImageView bgImage;
    private KwRequestOptions bgRequestOptions;
    private KwRequestOptions tabRequestOptions;

    private KwLottieAnimationView bgAnimView;
    private List<Fragment> fragments;
    private TabMediator tabMediator;
    /**
     * When set, tab binding and selection styling go to this adapter instead of the built-in
     * layout, so it must be set before the view is created to take effect.
     */
    private BaseListAdapter tabStyler;
    private View dailyView;

    /**
     * Together with initialIndex, decides which child page gets auto-play: only the page whose
     * index equals initialIndex, and only when this is true.
     */
    private boolean autoPlay = false;
    /**
     * A value of -1 means "no requested page", so the pager stays on its default first page and no
     * child auto-plays.
     */
    private int initialIndex = -1;

    private ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Records the shown page in the inherited pageIndex field so the base class can tell
            // which page is current.
            pageIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    };

    public DailyRecommendFragment() {
        // The layout is fixed once, in the constructor, from the screen orientation at that
        // moment.
        if (DeviceUtils.isVerticalScreen()) {
            setLayoutId(R.layout.fragment_daily_recommend_vertical);
        } else {
            setLayoutId(R.layout.fragment_daily_recommend);
        }
    }

    @Override
    protected DailyPresenter createPresenter() {
        return new DailyPresenter();
    }

    @Override
    public String getPageType() {
        return "DailyRecom";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);

        // The presenter is attached here rather than in onCreate, so it only gets the view once
        // the page has first been shown.
        presenter.attachView(this);
    }

    private void initViews(View view) {
        dailyView = view.findViewById(R.id.rl_daily_recommend);
        // In night mode no colour is set here and the layout's own background stays.
        if (!SkinManager.getInstance().isNightMode()) {
            ViewUtils.setBackgroundColor(Color.parseColor("#9CEBFF"), dailyView);
        }
        titleLayout = view.findViewById(R.id.rl_title);
        titleView = view.findViewById(R.id.text_title);
        titleView.setText(getResources().getText(R.string.daily_recommend_title));
        tabLayout = view.findViewById(R.id.tl_title);
        viewPager = view.findViewById(R.id.vp_list);
        bgImage = view.findViewById(R.id.iv_daily_bg);
        // Background requests: a 1920x1080 target scaled by 0.7 (about 1344x756), WEBP at quality
        // 100, cropped to fit.
        bgRequestOptions = new KwRequestOptions()
                .quality(100)
                .size(1920, 1080)
                .sizeMultiplier(0.7f)
                .format(KwRequestOptions.CompressFormat.WEBP)
                .crop(true);
        tabRequestOptions = ImageLoader.defaultOptions()
                .size(getResources().getDimensionPixelOffset(R.dimen.x190),
                        getResources().getDimensionPixelOffset(R.dimen.y68))
                .build();

        // These header shortcuts are not used on this screen, so they are removed from layout
        // entirely.
        ViewUtils.setVisibility(View.GONE, view.findViewById(R.id.iv_search),
                view.findViewById(R.id.iv_top_relax),
                view.findViewById(R.id.iv_top_home),
                view.findViewById(R.id.iv_kids_module_entry));
        bgAnimView = view.findViewById(R.id.lav_daily_bg_anim);
        setupViewPager();
        // Only the landscape layouts get the play-control helper, tagged with this page's source
        // type.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelperWithMode(view, false, R.drawable.background_tab_deep_daily);
            PlayController playController = getViewHelper();
            playController.setSourceType(getSourceType());
            playController.releaseTorroLia();
        }
    }

    public void setTabStyler(BaseListAdapter style) {
        tabStyler = style;
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject data) {
        super.parseExtraParams(savedInstanceState, data);
        // On a restore, auto-play and the page index are cleared so that re-creating the screen
        // does not start playback again.
        if (savedInstanceState != null) {
            autoPlay = false;
            initialIndex = -1;
            return;
        }
        // The index is parsed with 0 as the fallback argument; auto-play is on only for the exact
        // string "true", so "True" or "1" leave it off.
        initialIndex = StringUtils.parseInt(data.optString(JsonKeys.KEY_INDEX), 0);
        autoPlay = "true".equals(data.optString("key_auto_play"));
    }

    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // If parseParams handled the arguments, its values stand. Otherwise auto-play is read
        // directly as a boolean from the bundle and applies to page 0.
        if (parseParams(savedInstanceState, bundle)) {
            return;
        }

        autoPlay = bundle.getBoolean("key_auto_play");
        initialIndex = 0;
    }

    private void setupViewPager() {
        // Everything below depends on the titles, so without them no adapter or tabs are set up.
        if (tabTitles == null) {
            return;
        }
        List<Fragment> fragments = getFragments();
        // Applies the current skin once; bgImage and bgAnimView are already found by now, so the
        // background and animation start here.
        updateLoginState(SkinManager.getInstance().isNightMode());
        DailyFragmentAdapter mAdapter = new DailyFragmentAdapter(this);
        mAdapter.setFragments(fragments);
        viewPager.setAdapter(mAdapter);
        // Stops the pager from saving and restoring its own position, so the page shown always
        // comes from initialIndex.
        viewPager.setSaveEnabled(false);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.registerOnPageChangeCallback(callback);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their lists.
        viewPager.setOffscreenPageLimit(2);

        if (initialIndex != -1) {
            viewPager.setCurrentItem(initialIndex);
        }

        // With the current single title the tab strip is hidden, though the pager still works.
        if (tabTitles.length <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // attach builds one tab per pager page and calls configureTab for each, so the tabs match
        // the adapter's page count.
        tabMediator = new TabMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position));
        tabMediator.attach();
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        // A styler fully replaces the default path, and it is asked to draw each tab in its
        // unselected state first.
        if (this.tabStyler != null) {
            tabStyler.bindTab(tab, position);
            tabStyler.updateTab(tab, position, false);
        } else {
            // The default tab gets a transparent background, the item_daily_tab layout and a fixed
            // width, then is drawn unselected.
            tab.view.setBackgroundColor(getResources().getColor(R.color.kw_common_cl_transparent));
            tab.setCustomView(R.layout.item_daily_tab);
            ViewGroup.LayoutParams params = tab.getCustomView().getLayoutParams();
            params.width = getResources().getDimensionPixelOffset(R.dimen.day_rec_detail_tab_w);
            tab.getCustomView().setLayoutParams(params);
            updateTabView(tab, position, false);
        }
    }

    private void updateTabView(TabLayout.Tab tab, int position, boolean selected) {
        if (this.tabStyler != null) {
            tabStyler.updateTab(tab, position, selected);
            return;
        }
        // position must be below tabTitles.length, otherwise this lookup throws.
        final String label = tabTitles[position];
        final TextView tvLabel = tab.view.findViewById(R.id.tv_tab_item);
        tvLabel.setText(label);
        tvLabel.setTextColor(getResources().getColor(SkinManager.getInstance().isNightMode() ? R.color.deep_text : R.color.shallow_daily_tab_text));
        ContentDescUtils.setDescription(tab.view, label);
        ImageView defView = tab.view.findViewById(R.id.iv_tab_item);
        ImageView selectedView = tab.view.findViewById(R.id.iv_tab_item_selected);
        int defImg;
        ImageView targetView;
        int w = getResources().getDimensionPixelOffset(R.dimen.day_rec_detail_tab_w);
        int h = 0;
        // The two image views swap with INVISIBLE rather than GONE so the tab keeps its size.
        // Selected tabs use the taller selected height, unselected ones the normal height.
        if (selected) {
            h = getResources().getDimensionPixelOffset(R.dimen.day_rec_detail_tab_selected_h);
            ViewUtils.setVisibility(View.INVISIBLE, defView);
            ViewUtils.setVisibility(View.VISIBLE, selectedView);
            tabRequestOptions.size(w, h);
            if (SkinManager.getInstance().isNightMode()) {
                // Picks the drawable by position: 0 is "new", 1 is "hot", anything higher is
                // "review". For example, a selected tab at position 1 in night mode loads
                // daily_hot_tab_bg_select_night into the selected view.
                if (position == 0) {
                    defImg = R.drawable.daily_new_tab_bg_select_night;
                } else if (position == 1) {
                    defImg = R.drawable.daily_hot_tab_bg_select_night;
                } else {
                    defImg = R.drawable.daily_review_tab_bg_select_night;
                }
            } else {
                if (position == 0) {
                    defImg = R.drawable.daily_new_tab_bg_select_light;
                } else if (position == 1) {
                    defImg = R.drawable.daily_hot_tab_bg_select_light;
                } else {
                    defImg = R.drawable.daily_review_tab_bg_select_light;
                }
            }
            targetView = selectedView;
        } else {
            h = getResources().getDimensionPixelOffset(R.dimen.day_rec_detail_tab_normal_h);
            ViewUtils.setVisibility(View.VISIBLE, defView);
            ViewUtils.setVisibility(View.INVISIBLE, selectedView);
            tabRequestOptions.size(w, h);
            targetView = defView;
            if (SkinManager.getInstance().isNightMode()) {
                if (position == 0) {
                    defImg = R.drawable.daily_new_tab_bg_unselect_night;
                } else if (position == 1) {
                    defImg = R.drawable.daily_hot_tab_bg_unselect_night;
                } else {
                    defImg = R.drawable.daily_review_tab_bg_unselect_night;
                }
            } else {
                if (position == 0) {
                    defImg = R.drawable.daily_new_tab_bg_unselect_light;
                } else if (position == 1) {
                    defImg = R.drawable.daily_hot_tab_bg_unselect_light;
                } else {
                    defImg = R.drawable.daily_review_tab_bg_unselect_light;
                }
            }
        }
        // Loads the picked drawable into whichever image view is now visible, using the shared tab
        // options.
        ImageLoader.with(this)
                .load(defImg)
                .apply(tabRequestOptions)
                .into(targetView);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        updateTabView(tab, tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabView(tab, tab.getPosition(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooks the pager callback and adapter and drops the reference so the old view tree is
        // not held after the view is destroyed.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(callback);
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
        // Stops the background animation and drops its listeners so it does not keep running
        // against a destroyed view.
        if (bgAnimView != null) {
            bgAnimView.cancelAnimation();
            bgAnimView.removeAllAnimatorListeners();
            bgAnimView.clearAnimation();
        }
        // The styler is cleared with the view, so a new view falls back to the default tab look
        // unless a styler is set again.
        setTabStyler(null);
    }

    public List<Fragment> getFragments() {
        // Built once and then reused, so auto-play flags are fixed from the initialIndex and
        // autoPlay values at first call. For example, with initialIndex 0 and autoPlay true, page
        // 0 gets key_auto_play true and every other page false. With initialIndex -1 no page
        // matches, so none auto-plays.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (int i = 0; i < tabTitles.length; i++) {
                Fragment fragment = new DailyRecommendListFragment(i);
                String title = SourceType.makeNoEmptyStr(tabTitles[i]);
                // Each child's source type is this page's source type with the tab title added as
                // a child entry.
                Bundle bundle = BaseKuwoFragment.createArguments(title,
                        SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title));
                bundle.putBoolean("key_auto_play", i == initialIndex && autoPlay);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    public void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        // When the skin hook reports that it handled the change, none of the default background,
        // colour or child updates run.
        if (ModuleFacade.impl.getSkinHook().onSkinChanged(this, isLogin)) {
            return;
        }
        // Skips the visual update when called before initViews has found these views.
        if (bgAnimView == null || bgImage == null) {
            return;
        }
        // The running animation is cancelled before its assets are swapped, and playAnimation
        // below starts the new one looping.
        bgAnimView.cancelAnimation();
        if (isLogin) {
            ImageLoader.with(this)
                    .load(R.drawable.daily_bg_night)
                    .apply(bgRequestOptions)
                    .into(bgImage);
            bgAnimView.loop(true);
            bgAnimView.setImageAssetsFolder("lottie/daily/nightimg/images/");
            bgAnimView.setAnimation("lottie/daily/daliy_recommend_bg_anim_night.json");
            ViewUtils.setTextColor(getResources().getColor(R.color.deep_daily_text), titleView);
        } else {
            ImageLoader.with(this)
                    .load(R.drawable.daily_bg_light)
                    .apply(bgRequestOptions)
                    .into(bgImage);
            bgAnimView.loop(true);
            bgAnimView.setImageAssetsFolder("lottie/daily/lightimg/images/");
            bgAnimView.setAnimation("lottie/daily/daliy_recommend_bg_anim_light.json");
            ViewUtils.setTextColor(getResources().getColor(R.color.shallow_daily_tab_text), titleView);
        }
        bgAnimView.playAnimation();
        // Every element is a DailyRecommendListFragment, since getFragments creates only those, so
        // the cast holds.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                ((DailyRecommendListFragment) fragment).updateLoginState(isLogin);
            }
        }
        if (tabLayout != null) {
            // Redraws each tab with its current selected state so the tab images follow the new
            // theme.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                updateTabView(tabLayout.getTabAt(i), i, tabLayout.getSelectedTabPosition() == i);
            }
        }
    }

    @Override
    public void onLoadStateChanged(int playerState) {

    }

    @Override
    public void showContent() {

    }
}
