/*
 * Builds one home-page section as a LinearLayout: a title row, an optional "more" control, an ad
 * banner, a load-state overlay and a grid of items. Builder fills a TabConfig; build then creates
 * the view and calls bindConfig. bindConfig inflates the section layout, finds its child views,
 * wires the click handlers, picks a layout manager and creates a TabAdapter from the config. On a
 * background thread the inflated root is not attached and no theme is applied; reattachView later
 * adds it to the container and applies the theme. After that, the caller supplies content through
 * setItems, updateState and setAds, and light or deep colours through applyTheme.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import logging.Logger;

import baseadapter.BaseListAdapter;

import banner.BannerAdapter;

import adtrack.AdTracker;

import app.data.AdInfo;

import decoration.GridSpacingDecoration;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import report.AdReporter;

import imageoptions.ImageTransformation;

import java.util.List;

public class TabEntity<T> extends LinearLayout {

    /**
     * Created in bindConfig; it stays null before then, which is why refresh and setItems check
     * it.
     */
    private TabAdapter<T> adapter;

    private View rootView;
    private Context context;
    /**
     * Null until bindConfig runs. reattachView returns early while it is null, and applyTheme
     * reads it without a check.
     */
    private TabConfig config;
    private int titleStyle;
    private int backgroundRes;
    private int deepBackgroundRes;
    private ViewGroup backgroundLayout;
    private ImageView moreIcon;
    private TextView moreTextView;
    private TextView moreIconView;
    private TextView titleView;
    private View titleLayout;
    private RecyclerView recyclerView;
    private BannerRecyclerView bannerView;
    private View moreRow;
    private LoadStateView controller;
    private View moreLayout;

    public TabEntity(@NonNull Context context) {
        this(context, null);
    }

    public TabEntity(@NonNull Context context, int titleStyle) {
        this(context, null);
        this.titleStyle = titleStyle;
    }

    public TabEntity(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabEntity(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The inflated root goes into config.container, or into this view when no container is set.
     */
    private TabEntity<T> bindConfig(TabConfig config) {
        ViewGroup rootView = config.container;
        if (rootView == null) {
            rootView = this;
        }
        this.config = config;
        // Views may only be added to the hierarchy on the main thread. Elsewhere the layout is
        // only inflated, with the parent passed so it gets matching layout params, and
        // reattachView must attach it later.
        if (isMainThread()) {
            this.rootView = LayoutInflater.from(context).inflate(config.tabLayout, rootView, false);
            rootView.addView(this.rootView);
        } else {
            this.rootView = LayoutInflater.from(context).inflate(config.tabLayout, rootView, false);
        }
        // findViewById returns null for an id the layout lacks. titleLayout, titleView,
        // moreTextView, moreIcon and recyclerView are used below or in applyTheme without a null
        // check, so the section layout must contain them.
        bannerView = this.rootView.findViewById(R.id.home_tab_banner);
        backgroundLayout = this.rootView.findViewById(R.id.ll_tab_background);
        titleLayout = this.rootView.findViewById(R.id.fl_title);
        moreLayout = this.rootView.findViewById(R.id.re_tab_more);
        moreIcon = this.rootView.findViewById(R.id.iv_tab_title_more);
        titleView = this.rootView.findViewById(R.id.tv_tab_title);
        moreTextView = this.rootView.findViewById(R.id.tv_tab_more);
        moreRow = this.rootView.findViewById(R.id.rl_more);
        moreIconView = this.rootView.findViewById(R.id.itv_more);
        recyclerView = this.rootView.findViewById(R.id.recyclerview);

        titleLayout.setVisibility(config.titleVisible ? View.VISIBLE : View.GONE);
        titleView.setText(config.title);
        // The builder's title style becomes the light background drawable; applyTheme treats 0 as
        // "use the default".
        backgroundRes = config.titleStyle;
        deepBackgroundRes = config.deepBackgroundRes;
        this.controller = new LoadStateView(this.rootView, config.controllerListener);
        // forceDeep also makes every applyTheme call from bindConfig and reattachView run in deep
        // mode.
        if (config.forceDeep) {
            this.controller.setLightTheme(true);
        }
        // Without moreAsTitle, the whole title area becomes clickable and gets the title as its
        // description. With moreAsTitle, only the "more" text view gets the listener and the more
        // text.
        if (config.moreClickListener != null) {
            if (!config.moreAsTitle) {
                titleLayout.setClickable(true);
                String title = config.title;
                ContentDescUtils.setContentDesc(titleLayout, title);
                ContentDescUtils.log("TabEntity", "[create] mTitleLayout " + title);
                titleLayout.setOnClickListener(config.moreClickListener);
            } else {
                moreTextView.setOnClickListener(config.moreClickListener);
                moreTextView.setText(config.moreText);
            }
        }
        RecyclerView.LayoutManager layoutManager = this.config.layoutManager;
        if (layoutManager == null && config.horizontalScroll) {
            // A horizontal section scrolls sideways through its spanCount rows.
            layoutManager = new KwGridLayoutManager(getContext(), config.spanCount, RecyclerView.HORIZONTAL, false);
        } else if (layoutManager == null) {
            // When no manager is given and scrolling is not horizontal, the grid has spanCount
            // columns and its vertical scrolling is turned off, so it lays out all its rows in
            // place.
            layoutManager = new KwGridLayoutManager(getContext(), config.spanCount) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        }
        recyclerView.setLayoutManager(layoutManager);
        // The transform is applied before the configurer, so a configurer such as
        // LoadingCircleConfigurer runs last on the same options. maxItems, which defaults to 4,
        // caps the rows shown.
        adapter = new TabAdapter<T>()
                .setItemLayoutRes(config.itemLayout)
                .setItemStyle(config.itemStyle)
                .setImageTransform(config.imageOptions)
                .configure(config.optionsConfigurer)
                .setTabMode(config.tabMode)
                .setMaxCount(config.maxItems)
                .setTitle(config.title)
                .setShowIcon(config.hideTitle);
        // Two separate listeners: loadListener goes through the base adapter's own registration,
        // and itemClickListener is the one TabAdapter's per-view click handler calls with the
        // parsed tag position.
        adapter.setOnItemClickListener(config.loadListener);
        adapter.setItemClickListener(config.itemClickListener);
        recyclerView.setAdapter(adapter);
        // Always adds the decoration, which by default is the GridSpacingDecoration made in
        // TabConfig.
        recyclerView.addItemDecoration(config.itemDecoration);
        if (isMainThread()) {
            applyTheme(config.forceDeep || SkinManager.getInstance().isNightMode());
        }
        return this;
    }

    private boolean isMainThread() {
        // Compares the current thread's id with that of the main looper's thread.
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    /**
     * Looks the clicked position up in the banner adapter's data. An AdInfo with a non-empty
     * skipUrl opens AdOpenActivity with that url and reports an event built with code 1. Starting
     * an activity from the application context, not an activity, needs FLAG_ACTIVITY_NEW_TASK.
     */
    private void onAdClick(int position) {
        Object item = bannerView.getBannerAdapter().getData().get(position);
        if (item instanceof AdInfo) {
            final AdInfo adInfo = (AdInfo) item;
            if (StringUtils.isNotEmpty(adInfo.skipUrl)) {
                Intent intent = new Intent(KwApp.getInstance(), AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", adInfo.skipUrl);
                KwApp.getInstance().startActivity(intent);
                AdReporter.report(AdTracker.buildEvent(adInfo, 1), "");
            } else {
                Logger.warn("TabEntity", " AdInfo skipUrl is null");
            }
        } else {
            Logger.warn("TabEntity", " unknown ad type ");
        }
    }

    /**
     * Android rejects adding a child that already has a parent, so the root is first removed from
     * any current parent. It is then added to the container, or to this view, and the theme is
     * applied.
     */
    public void reattachView() {
        if (config == null) {
            return;
        }
        View rootView = this.rootView;
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            ViewGroup viewGroup = config.container;
            if (viewGroup == null) {
                viewGroup = this;
            }
            viewGroup.addView(rootView);
        }
        applyTheme(config.forceDeep || SkinManager.getInstance().isNightMode());
    }

    /**
     * Rebinds every row without changing the items.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the loading overlay until the items or a state arrive.
     */
    public void showLoading() {
        if (controller != null) {
            controller.showLoading();
        }
    }

    public void release() {
        if (controller != null) {
            controller.showLoading();
        }
    }

    /**
     * hideState first clears any earlier state. Then 3 shows the empty state, 2 the network error,
     * and any other value the server error. For example, updateState(1, true) shows the server
     * error with retry.
     */
    public void updateState(int state, boolean showRetry) {
        if (controller != null) {
            controller.hideState();
            if (state == 3) {
                controller.showEmptyState(showRetry);
            } else if(state == 2) {
                controller.showNetworkErrorState(showRetry);
            }
            else {
                controller.showServerErrorState(showRetry);
            }
        }
    }

    public void clearContext() {
        context = null;
    }

    /**
     * Needs bannerView, so the section layout must contain home_tab_banner. Each banner click goes
     * to onAdClick with its position.
     */
    public void setAds(List<AdInfo> ads, AdType adType) {
        bannerView.setBannerAdapter(new BannerAdapter(context, ads, adType), ads);
        bannerView.setOnBannerClickListener(this::onAdClick);
    }

    /**
     * Hides any state overlay and appends to the adapter, so a second call adds to the items
     * already shown.
     */
    public void setItems(List<T> items) {
        if (controller != null) {
            controller.hideState();
        }
        if (adapter != null) {
            adapter.addItems(items);
        }
    }

    public void setBannerState(boolean state) {
        if (bannerView != null) {
            bannerView.setBannerState(state);
        }
    }

    /**
     * Needs both config and adapter, so it only works after bindConfig. With showBackground, the
     * section drawable goes on backgroundLayout and moreRow is made transparent; without it,
     * moreRow gets the drawable and backgroundLayout is transparent. For example, deep mode with
     * deepBackgroundRes 0 uses home_background_tab_deep.
     */
    public void applyTheme(boolean deepMode) {
        int lightBackground = R.drawable.home_background_tab;
        if (config.showBackground) {
            // custom backgrounds fall back to the default tab drawables when unset
            int deepRes = deepBackgroundRes == 0 ? R.drawable.home_background_tab_deep : deepBackgroundRes;
            int lightRes = backgroundRes != 0 ? backgroundRes : lightBackground;
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(deepMode ? deepRes : lightRes), backgroundLayout);
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_transparent), moreRow);
        } else {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(deepMode ? R.drawable.background_tab_more_deep : lightBackground), moreRow);
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_transparent), backgroundLayout);
        }
        if (config.moreAsTitle) {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(deepMode ? R.drawable.bg_radio_more_deep : R.drawable.bg_radio_more), moreTextView);
        }
        if (config.deepTheme && moreLayout != null) {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(deepMode ? R.drawable.bg_radio_more_deep : R.drawable.bg_recommend_more), moreLayout);
        }
        ViewUtils.setImageResource(deepMode ? R.drawable.zhenxuan_more_bg_deep : R.drawable.zhenxuan_more_bg, moreIcon);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(deepMode ? R.color.deep_text : R.color.shallow_text_c1), titleView);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(deepMode ? R.color.deep_text_c1 : R.color.shallow_text_c2), moreTextView, moreIconView);
        if (controller != null) {
            controller.refreshColors();
        }
        // Rows are selectable only in deep mode; setSelectable rebinds only when this value
        // changes.
        adapter.setSelectable(deepMode);
    }

    /**
     * Defaults: 2 spans, at most 4 items, tab mode on, background on, and the title row hidden.
     * The constructor reads app resources through KwApp, so KwApp must already be set up.
     */
    static class TabConfig {
        private RecyclerView.ItemDecoration itemDecoration;
        public RecyclerView.LayoutManager layoutManager;
        public int spanCount = 2;
        @Nullable
        private OptionsConfigurer optionsConfigurer;
        private ImageTransformation imageOptions;
        private int titleStyle;
        String title;
        private String moreText;
        private int maxItems = 4;
        public int itemStyle = 0;
        private View.OnClickListener moreClickListener;
        private boolean titleVisible = false;
        private int itemLayout;
        private boolean tabMode = true;
        private boolean showBackground = true;
        private boolean deepTheme = false;
        private boolean forceDeep = false;
        private boolean moreAsTitle;
        private int deepBackgroundRes;
        private boolean hideTitle = false;
        private boolean horizontalScroll = false;
        private int tabLayout;
        public BaseListAdapter.OnItemClickListener loadListener;
        public BaseListAdapter.OnItemClickListener itemClickListener;
        public LoadStateView.OnRetryListener controllerListener;
        public ViewGroup container;

        public TabConfig() {
            itemLayout = R.layout.item_tab_entity;
            // Chosen from the screen orientation when the config is made; setTabLayout or
            // setVerticalMode replaces it.
            this.tabLayout = DeviceUtils.isVerticalScreen()?R.layout.layout_tab_vertical_entity:R.layout.layout_tab_entity;
            itemDecoration = new GridSpacingDecoration(
                    (int) KwApp.getInstance().getResources().getDimension(R.dimen.x15),
                    (int) KwApp.getInstance().getResources().getDimension(R.dimen.y11));
            // The default image option rounds corners by home_rec_item_image_radius;
            // setImageTransform puts a circle crop before it.
            imageOptions = ModuleFacade.impl.createImageFactory().roundCorners(KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.home_rec_item_image_radius));
        }
    }

    /**
     * Uses the same loading drawable as placeholder and error image, and crops to a circle; null
     * options are ignored.
     */
    public static class LoadingCircleConfigurer  implements OptionsConfigurer {
        @Override
        public void apply(@Nullable KwRequestOptions options) {
            if (options == null) {
                return;
            }
            options.placeholder(R.drawable.lyric_cover_loading_circle);
            options.error(R.drawable.lyric_cover_loading_circle);
            options.circleCrop();
        }
    }

    /**
     * Runs once, in bindConfig, on the adapter's shared request options.
     */
    public interface OptionsConfigurer {
        void apply(@Nullable KwRequestOptions options);
    }

    /**
     * Every setter writes into the one TabConfig made in the constructor. build and buildWithStyle
     * each create a new TabEntity and bind that config to it.
     */
    public static class Builder<T> {
        private final TabConfig config;

        private final Context context;

        private String tag;

        public Builder(Context context) {
            this.context = context;
            config = new TabConfig();
        }

        public TabEntity<T> build() {
            return new TabEntity<T>(context).bindConfig(config);
        }

        /**
         * The style constructor finishes before bindConfig runs.
         */
        public TabEntity<T> buildWithStyle(int style) {
            return new TabEntity<T>(context, style).bindConfig(config);
        }

        /**
         * Stored as titleStyle but used by applyTheme as the light section background, where 0
         * keeps the default drawable.
         */
        public Builder<T> setTitleStyle(int drawable) {
            config.titleStyle = drawable;
            return this;
        }

        public Builder<T> setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            config.itemDecoration = itemDecoration;
            return this;
        }

        public Builder<T> setItemLayout(int itemLayout) {
            config.itemLayout = itemLayout;
            return this;
        }

        public Builder<T> setTabLayout(int layoutRes) {
            config.tabLayout = layoutRes;
            return this;
        }

        public Builder<T> setDeepBackgroundRes(int deepBgRes) {
            config.deepBackgroundRes = deepBgRes;
            return this;
        }

        /**
         * The value is passed to the adapter's setShowIcon.
         */
        public Builder<T> setHideTitle(boolean hideTitle) {
            config.hideTitle = hideTitle;
            return this;
        }

        public Builder<T> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            config.layoutManager = layoutManager;
            return this;
        }

        /**
         * Sets columns for the vertical grid or rows for the horizontal one; it is ignored when
         * setLayoutManager supplies a manager.
         */
        public Builder<T> setSpanCount(int spanCount) {
            config.spanCount = spanCount;
            return this;
        }

        public Builder<T> setMaxItems(int maxItems) {
            config.maxItems = maxItems;
            return this;
        }

        public Builder<T> setMoreText(String moreText) {
            config.moreText = moreText;
            return this;
        }

        public Builder<T> setOptions(OptionsConfigurer configurer) {
            config.optionsConfigurer = configurer;
            return this;
        }

        public Builder<T> setLoadListener(BaseListAdapter.OnItemClickListener onLoadListener) {
            config.loadListener = onLoadListener;
            return this;
        }

        public Builder<T> setItemClickListener(BaseListAdapter.OnItemClickListener onItemClickListener) {
            config.itemClickListener = onItemClickListener;
            return this;
        }

        public Builder<T> setMoreClickListener(View.OnClickListener moreClickListener) {
            config.moreClickListener = moreClickListener;
            return this;
        }

        /**
         * When this is null, the root is added to the TabEntity itself.
         */
        public Builder<T> setContainer(ViewGroup container) {
            config.container = container;
            return this;
        }

        public Builder<T> setShowBackground(boolean showBackground) {
            config.showBackground = showBackground;
            return this;
        }

        /**
         * The flag reaches each TabViewHolder through the adapter.
         */
        public Builder<T> setTabMode(boolean showBackground) {
            config.tabMode = showBackground;
            return this;
        }

        public Builder<T> setDeepTheme(boolean deepTheme) {
            config.deepTheme = deepTheme;
            return this;
        }

        /**
         * Both this and setBillboard write itemStyle, so the later call wins.
         */
        public Builder<T> setItemStyle(int showIcon) {
            config.itemStyle = showIcon;
            return this;
        }

        public Builder<T> setTitleVisible(boolean titleVisible) {
            config.titleVisible = titleVisible;
            return this;
        }

        public Builder<T> setControllerListener(LoadStateView.OnRetryListener controllerListener) {
            config.controllerListener = controllerListener;
            return this;
        }

        /**
         * Besides choosing where the more listener goes, this makes applyTheme give the more text
         * view its own background.
         */
        public Builder<T> setMoreAsTitle(boolean moreAsTitle) {
            config.moreAsTitle = moreAsTitle;
            return this;
        }

        public Builder<T> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T> setTitle(String title) {
            config.title = title;
            return this;
        }

        /**
         * Only used when no layout manager is set.
         */
        public Builder<T> setHorizontalScroll(boolean horizontalScroll) {
            config.horizontalScroll = horizontalScroll;
            return this;
        }

        /** Picks the section layout of a vertical or a horizontal screen. */
        public Builder<T> setVerticalMode(boolean vertical) {
            config.tabLayout = vertical ? R.layout.layout_tab_vertical_entity : R.layout.layout_tab_entity;
            return this;
        }

        /** A billboard shows plain cards; the other sections show a play icon on each card. */
        public Builder<T> setBillboard(boolean billboard) {
            config.itemStyle = billboard ? 0 : 1;
            return this;
        }
    }
}
