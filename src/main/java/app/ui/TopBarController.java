/*
 * Wires a page's top bar. The constructor finds its views under a root, routes clicks from a fixed
 * list of IDs to one static handler, and hides the relax, sound-effect and logo entries when their
 * switches are off. It also sets home, relax and kids entries from the start-up config. On
 * MainFragment and NowPlayingFragment pages with a positive bubble style, it posts a delayed
 * free-mode tip bubble on EventBus, and later a task to dismiss it, counting shows per page in a
 * cache. Free-mode state changes drive a CountDownTimer that shows the remaining time, and the
 * owner calls pauseCountDown, cancelCountDown or release as the page goes away.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.quku.StartUpConfig;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.AnimationHelper;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MathUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.FreeModeType;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.MainFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SearchFragment;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.kwmusiccar.ui.relax.RelaxFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccar.priletra.PrileTraActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import java.util.HashMap;
import java.util.Map;

import app.delegate.ModuleFacade;

import account.PlayerManager;

import navigation.NavManager;

import cache.CacheManager;

import config.AppConfig;

import event.EventBus;

import stats.StatisticsReporter;

import logging.Logger;

import app.skin.SkinManager;

import imageloader.ImageLoader;

import ad.AdPresenter;

/**
 * 顶部工具栏控制器
 * 
 * 负责管理应用顶部工具栏的显示和交互逻辑
 * 包括返回按钮、搜索、标题显示、音效设置等功能
 * 支持免费模式提示和倒计时显示
 */
public class TopBarController {
    // 源类型，用于点击时的统计
    private final SourceType sourceType;
    
    // 主题相关视图
    private View homeDeepView;
    
    // 返回按钮文本
    private final TextView backText;
    
    // 首页按钮文本
    private final TextView homeText;
    
    // 搜索图标视图
    private final View searchIcon;
    
    // 搜索文本
    private final TextView searchText;
    
    // 搜索图标文本
    private final TextView searchIconText;
    
    // 放松模式文本
    private final TextView relaxText;
    
    // 标题文本
    private final TextView titleText;
    
    // 儿童模式入口图标
    private final ImageView kidsEntryIcon;
    
    // 标题布局
    private final RelativeLayout titleLayout;
    
    // 音效图标
    private final ImageView soundEffectIcon;
    
    // Logo图标
    private final ImageView logoView;
    
    // 页面名称
    private String pageName = "";
    
    // 免费模式布局
    private View freeModeLayout;
    
    // 免费模式关闭图标
    private ImageView freeModeCloseIcon;
    
    // 免费模式打开视图
    private View freeModeOpenView;
    
    // 倒计时文本
    private TextView countDownText;

    // 倒计时对象
    private CountDownTimer countDownTimer;

    // 提示气泡弹窗
    private AnimationHelper tipsPopup;
    
    // 免费模式提示任务是否已安排
    private boolean countDownRunning = false;
    
    // 儿童模式曝光是否已上报
    private boolean kidsExposureReported = false;

    // 显示提示气泡的回调
    private EventBus.Task showTipsCallback = new EventBus.Task() {
        @Override
        public void call() {
            // The free-mode layout is the anchor. This task is posted only from the constructor's
            // free-mode branch, which also sets that layout, and showFreeModeTips checks it for
            // null anyway.
            showFreeModeTips(freeModeLayout);
        }
    };

    // 隐藏提示气泡的回调
    private EventBus.Task dismissTipsCallback = new EventBus.Task() {
        @Override
        public void call() {
            // tipsPopup is assigned in showFreeModeTips just before this task is posted, so it is
            // set whenever this runs.
            tipsPopup.dismiss();
            // Clearing the flag makes a later pauseCountDown skip removing showTipsCallback, which
            // has already run by this point.
            countDownRunning = false;
        }
    };

    // 点击监听器
    private final View.OnClickListener clickListener;

    /**
     * 构造函数
     * 
     * @param root 根视图
     * @param sourceType 源类型，用于统计
     * @param pageName 页面名称
     */
    public TopBarController(View root, SourceType sourceType, String pageName) {
        // pageName must be non-null: equals is called on it below, and it forms the per-page cache
        // key in showFreeModeTips.
        this.pageName = pageName;
        this.sourceType = sourceType;
        // One listener serves every bound view; it captures sourceType and root so the static
        // handler can report statistics and reach a Context.
        clickListener = v -> onTopBarClick(sourceType, root, v);
        // bindClickListeners skips IDs missing from the layout, so one list covers both the normal
        // and the deep variants of each button.
        bindClickListeners(root, clickListener, R.id.tv_icon_back, R.id.iv_top_home, R.id.iv_search, R.id.iv_top_relax,
                R.id.iv_sound_efftct, R.id.tv_icon_back_deep,  R.id.iv_top_home_deep, R.id.iv_search_deep, R.id.iv_top_relax_deep,
                R.id.rl_free_mode_close, R.id.rl_free_mode_open, R.id.iv_free_mode_tips_open, R.id.iv_kids_module_entry);
        titleLayout = root.findViewById(R.id.top_title_layout);
        backText = (TextView) root.findViewById(R.id.tv_icon_back);
        homeText = (TextView) root.findViewById(R.id.iv_top_home);
        homeDeepView = root.findViewById(R.id.iv_top_home_deep);
        searchIcon = root.findViewById(R.id.iv_search);
        searchText = (TextView) root.findViewById(R.id.tv_search);
        searchIconText = (TextView) root.findViewById(R.id.tv_icon_search);
        relaxText = (TextView) root.findViewById(R.id.iv_top_relax);
        // updateEntryVisibility below checks the same switch again, so the start-up config cannot
        // make a disabled relax entry visible.
        if (!ModuleFacade.impl.getSearchProvider().isRelaxEnabled()) {
            ViewUtils.setVisibility(View.GONE, relaxText);
        }
        soundEffectIcon = (ImageView) root.findViewById(R.id.iv_sound_efftct);
        // The null check lets layouts without a sound-effect icon use this controller.
        if (!AppConfig.INSTANCE.isSoundEffectEnabled() && soundEffectIcon != null) {
            soundEffectIcon.setVisibility(View.GONE);
        }
        logoView = root.findViewById(R.id.iv_logo);
        if (!ModuleFacade.impl.getSearchProvider().isLogoEnabled() && logoView != null) {
            logoView.setVisibility(View.GONE);
        }
        titleText = (TextView) root.findViewById(R.id.text_title);
        kidsEntryIcon = root.findViewById(R.id.iv_kids_module_entry);
        
        // 处理免费模式提示
        if (AdPresenter.bubbleStyle > 0 && (pageName.equals(MainFragment.class.getSimpleName()) || pageName.equals(NowPlayingFragment.class.getSimpleName()))) {
            // Reached only on the two named pages, matched by simple class name; other pages leave
            // all four free-mode fields null, and the theme and state methods pass them on as
            // null.
            countDownText = (TextView) root.findViewById(R.id.iv_count_down);
            freeModeLayout = root.findViewById(R.id.layout_free_mode);
            freeModeCloseIcon = (ImageView) root.findViewById(R.id.rl_free_mode_close);
            freeModeOpenView = root.findViewById(R.id.rl_free_mode_open);
            // Set before posting so that pauseCountDown knows a show task is pending and removes
            // it.
            countDownRunning = true;
            // The delay is in milliseconds, so a tipsDelaySeconds of 5 posts the tip 5000 ms
            // later.
            EventBus.getInstance().postDelayed(AdPresenter.tipsDelaySeconds * 1000, showTipsCallback);
        }
        // Runs after the switch checks above, so kids mode can still hide relax and home; a null
        // config leaves them as set.
        updateEntryVisibility(PlayerManager.getInstance().getStartUpConfig());
        // 设置无障碍内容描述
        ContentDescUtils.setContentDescription(homeText, R.string.back_to_home);
        ContentDescUtils.setContentDescription(backText, R.string.back);
        ContentDescUtils.setContentDescription(searchIcon, R.string.search_txt);
        ContentDescUtils.setContentDescription(relaxText, R.string.title_relax);
        ContentDescUtils.setContentDescription(soundEffectIcon, R.string.sound_effect_text);

    }

    /**
     * 绑定点击监听器到指定视图
     * 
     * @param root 根视图
     * @param listener 点击监听器
     * @param viewIds 视图ID列表
     */
    private void bindClickListeners(View root, View.OnClickListener listener, @IdRes int... viewIds) {
        if (viewIds.length == 0) {
            return;
        }
        // Missing IDs are skipped without error, so the same list works for layouts that include
        // only some of the buttons.
        for (int i : viewIds) {
            View view = root.findViewById(i);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }

    }

    /**
     * 处理顶部工具栏点击事件
     * 
     * @param currentSourceType 当前源类型
     * @param itemView 根视图
     * @param view 实际点击的视图
     */
    private static void onTopBarClick(SourceType currentSourceType, View itemView, View view) {
        // Dispatches by view ID, with each normal and deep pair sharing one case; any other ID
        // reaches default and does nothing.
        switch (view.getId()) {
            case R.id.tv_icon_back:
            case R.id.tv_icon_back_deep:
                NavManager.popBackStack();
                break;
            case R.id.iv_top_home:
            case R.id.iv_top_home_deep:
                ChargeUtils.backToHome(MainActivity.getActiveInstance());
                break;
            case R.id.iv_search:
            case R.id.iv_search_deep:
                SearchFragment.clearSearchCache();
                break;
            case R.id.iv_top_relax:
            case R.id.iv_top_relax_deep:
                RelaxFragment.reportSource(currentSourceType);
                break;
            case R.id.iv_sound_efftct:
                SoundEffectFragment.open(currentSourceType);
                break;
            case R.id.iv_free_mode_tips_open:
            case R.id.rl_free_mode_close:
            case R.id.rl_free_mode_open:
                // The bar's two free-mode buttons and the bubble's open button all go to the same
                // page, using the root view's Context.
                ChargeUtils.openFreeMode(itemView.getContext());
                break;
            case R.id.iv_kids_module_entry:
                // 上报儿童专区入口点击并打开儿童模式
                Fragment currentFragment = NavManager.getCurrentFragment();
                MainActivity activity = MainActivity.getActiveInstance();
                // With no active activity nothing is reported or opened. The click event is sent
                // only for a BaseKuwoFragment, but the kids activity opens either way.
                if (activity != null) {
                    if (currentFragment instanceof BaseKuwoFragment) {
                        BaseKuwoFragment baseFragment = (BaseKuwoFragment) currentFragment;
                        // Appends 儿童专区 to the page's source type, the same path reportKidsExposure
                        // builds for the exposure event.
                        SourceType newSource = SourceType.makeSourceTypeWithRoot(currentSourceType).appendChild("儿童专区");
                        Map<String, String> map = new HashMap<>();
                        map.put("EVENT_NAME", "click_Childbtn");
                        map.put("page_id", baseFragment.getPageType());
                        StatisticsReporter.sendEvent(newSource.generatePath(), "OPEN_PAGE", map);
                    }
                    final Intent intent = new Intent(activity, PrileTraActivity.class);
                    activity.startActivity(intent);
                }
                break;
            default:
        }
    }

    /**
     * 显示免费模式提示
     * 
     * @param targetView 目标视图
     */
    private void showFreeModeTips(View targetView) {
        // Runs after the EventBus delay, and the page may have been left since; the
        // current-fragment check below covers that.
        if (MainActivity.getActiveInstance() != null) {
            // isExpired is read for the page-specific key. True lets the tip show whatever count
            // is stored.
            boolean isFirstShowTips = CacheManager.getInstance().isExpired("AD_CACHE", StringUtils.format("%s_%s", "ad_showtipsnum", pageName));
            int showCount = 0;
            // A missing or non-numeric entry leaves showCount at 0, because the parse error is
            // caught and ignored.
            try {
                showCount = Integer.parseInt(CacheManager.getInstance().getString("AD_CACHE", StringUtils.format("%s_%s", "ad_showtipsnum", pageName)));
            } catch (Exception e) {
            }
            boolean isShowTips = false;
            Fragment fragment = NavManager.getCurrentFragment();
            // Shows only while free mode is closed, only when the entry has expired or fewer than
            // maxTipsCount shows are recorded, and only while the current fragment's simple class
            // name still equals pageName. With maxTipsCount 3 and a stored count of 2, it shows
            // once more and stores 3.
            isShowTips = (AdPresenter.freeModeType == FreeModeType.CLOSE && (isFirstShowTips || showCount < AdPresenter.maxTipsCount))
                    && fragment != null && pageName.equals(fragment.getClass().getSimpleName());
            Logger.log("TopBarUtils", StringUtils.format(" isShowTips:%s pageName:%s", isShowTips, pageName));
            Activity activity = MainActivity.getActiveInstance();
            if (isShowTips && activity != null && freeModeLayout != null) {
                tipsPopup = new AnimationHelper(activity);
                // bubbleStyle 2 picks the big bubble layout, and any other positive style picks
                // the small one.
                int layoutId = AdPresenter.bubbleStyle == 2 ? R.layout.layout_big_bubble : R.layout.layout_bubble;
                View view = activity.getLayoutInflater().inflate(layoutId, null);
                TextView tipsText = view.findViewById(R.id.tv_free_mode_tips);
                TextView codeTipsText = view.findViewById(R.id.tv_scan_code_tips);
                String tipsString = StringUtils.format(activity.getString(R.string.free_mode_open_tips), AdPresenter.freeModeTipsValue);
                ViewUtils.setText(tipsString, tipsText);
                ViewUtils.setText(activity.getString(R.string.free_mode_scan_code_tips), codeTipsText);
                tipsPopup.setBubbleView(view);
                tipsPopup.showAtAnchor(targetView, Gravity.BOTTOM, MathUtils.divide(freeModeLayout.getWidth(), 2), 1);
                CacheManager.getInstance().delete("AD_CACHE", "ad_showtipsnum");
                // The count is written as a string under ad_showtipsnum_ plus the page name, the
                // key read above, so each page counts its own shows.
                CacheManager.getInstance().write("AD_CACHE", 3600, 24, StringUtils.format("%s_%s", "ad_showtipsnum", pageName), "" + (showCount + 1));
                // The bubble's open button gets the same listener, so tapping it opens free mode
                // like the bar's buttons.
                bindClickListeners(view, clickListener, R.id.iv_free_mode_tips_open);
                // The dismiss task is posted only after a bubble is built, which is why
                // dismissTipsCallback can use tipsPopup without a null check.
                EventBus.getInstance().postDelayed(AdPresenter.tipsDurationSeconds * 1000, dismissTipsCallback);
            }
        }
    }

    /**
     * 更新入口可见性
     * 
     * 根据启动配置更新相关入口的可见性
     * 
     * @param entry 启动配置
     */
    private void updateEntryVisibility(StartUpConfig entry) {
        // A null config leaves every entry as the constructor set it.
        if (entry == null) {
            return;
        }
        boolean isKidsMode = entry.isKidsMode();
        if (relaxText != null) {
            // Relax needs both its switch and a non-kids mode. Home and the kids entry swap
            // places, so when both views exist exactly one of them is visible.
            boolean relaxVisible = ModuleFacade.impl.getSearchProvider().isRelaxEnabled() && !isKidsMode;
            relaxText.setVisibility(relaxVisible ? View.VISIBLE : View.GONE);
        }
        if (homeText != null) {
            homeText.setVisibility(isKidsMode ? View.GONE : View.VISIBLE);
        }
        if (kidsEntryIcon != null) {
            kidsEntryIcon.setVisibility(isKidsMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 取消倒计时
     */
    public void cancelCountDown() {
        // Only stops the ticks; the views keep the last time and state shown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 取消待显示的免费模式提示
     */
    public void pauseCountDown() {
        // Removes the show task only while it is still pending.
        if (countDownRunning) {
            EventBus.getInstance().remove(showTipsCallback);
            countDownRunning = false;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Removing both tasks stops a delayed show or dismiss from reaching views after the page
        // is gone, and a bubble already showing is dismissed directly. The countdown timer is
        // stopped separately through cancelCountDown.
        EventBus.getInstance().remove(dismissTipsCallback);
        EventBus.getInstance().remove(showTipsCallback);
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    /**
     * 上报儿童模块入口曝光
     * 
     * 入口可见时只上报一次
     */
    public void reportKidsExposure() {
        // Reports at most once per controller, and only while the kids entry is visible. If the
        // current fragment is not a BaseKuwoFragment the flag stays false, so a later call tries
        // again.
        if (kidsExposureReported || kidsEntryIcon == null || kidsEntryIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        Fragment currentFragment = NavManager.getCurrentFragment();
        if (currentFragment instanceof BaseKuwoFragment) {
            BaseKuwoFragment baseFragment = (BaseKuwoFragment) currentFragment;
            String sourcePage = baseFragment.getPageType();
            SourceType newSource = SourceType.makeSourceTypeWithRoot(sourceType).appendChild("儿童专区");
            StatisticsReporter.sendExposure(newSource.generatePath(), "exp_Childbtn", sourcePage, "", "");
            kidsExposureReported = true;
        }
    }

    /**
     * 应用主题
     * 
     * 根据夜间模式设置应用相应的主题颜色和图标
     * 
     * @param isNightMode 是否为夜间模式
     */
    public void applyTheme(boolean isNightMode) {
        // 设置标题颜色
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isNightMode ? R.color.deep_text : R.color.shallow_text), titleText);
        
        // 设置图标和文本颜色
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isNightMode ? R.color.icon_top_color_deep : R.color.icon_top_color),
                backText, relaxText, homeText
        );
        // The search label and its icon text share one colour pair, separate from the top icons'
        // pair used above.
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isNightMode ? R.color.module_search_text_deep : R.color.module_search_text),
                searchIconText, searchText
        );
        
        // 设置免费模式文本颜色
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isNightMode ? R.color.deep_free_mode_text : R.color.shallow_free_mode_text),
                countDownText
        );
        
        // 设置搜索图标样式
        if (DeviceUtils.useTextIcons() && searchIcon != null && searchIcon instanceof TextView) {
            // With text icons the search view is coloured like the other top icons, otherwise it
            // gets a drawable background; the instanceof check keeps the cast from failing.
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(isNightMode ? R.color.icon_top_color_deep : R.color.icon_top_color), (TextView) searchIcon);
        } else {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isNightMode ? R.drawable.top_search_deep_shape : R.drawable.top_search_shape), searchIcon);
        }

        // 设置背景色
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(isNightMode ? R.color.deep_background : R.color.main_background_color), titleLayout);
        
        // 设置音效图标
        if (soundEffectIcon != null) {
            final int iconId = isNightMode ? R.drawable.top_sound_effect_deep : R.drawable.top_sound_effect;
            // New options are built on every theme change and used only for this icon load.
            final KwRequestOptions options = new KwRequestOptions()
                    .setQuality(50)
                    .setDecodeFormat(KwRequestOptions.DecodeFormat.PREFER_RGB_565)
                    .setCompressFormat(KwRequestOptions.CompressFormat.WEBP)
                    .setCacheable(true);
            ImageLoader.with(KwApp.getInstance())
                    .loadResource(iconId)
                    .apply(options)
                    .into(soundEffectIcon);
        }
        
        // 设置儿童模式入口图标
        if (kidsEntryIcon != null) {
            // Icons swap between the deep and normal mipmaps; both views are null-checked because
            // the free-mode icon exists only on the two tip pages.
            kidsEntryIcon.setImageResource(isNightMode ? R.mipmap.icon_kids_module_entry_deep : R.mipmap.icon_kids_module_entry);
        }
        
        // 设置免费模式关闭图标
        if (freeModeCloseIcon != null) {
            freeModeCloseIcon.setImageResource(isNightMode ? R.mipmap.icon_free_mode_deep : R.mipmap.icon_free_mode);
        }
    }

    /**
     * 更新免费模式状态
     * 
     * @param newState 新的免费模式状态
     * @param time 剩余秒数（仅在打开状态时使用）
     */
    public void updateFreeModeState(FreeModeType newState, long time) {
        // newState must be non-null, since a switch on a null enum throws NullPointerException.
        // Each branch cancels the running timer first, so at most one timer writes the countdown
        // text.
        switch (newState) {
            case CLOSE:
                cancelCountDown();
                ViewUtils.setVisibility(View.VISIBLE, freeModeCloseIcon, freeModeLayout);
                ViewUtils.setVisibility(View.GONE, freeModeOpenView);
                break;
            case OPEN:
                cancelCountDown();
                // Ticks every 1000 ms across time seconds; CountDownTimer calls onFinish at once
                // when time is 0 or less.
                countDownTimer = new CountDownTimer(time * 1000, 1000) {
                    @Override
                    @SuppressLint({"DefaultLocale", "ResourceAsColor"})
                    public void onTick(long millisUntilFinished) {
                        // millisUntilFinished 3723500 gives 3723 s, shown as 01:02:03.
                        int seconds = (int) (millisUntilFinished / 1000L);
                        // Each tick writes the remaining seconds to the static
                        // AdPresenter.remainingSeconds field.
                        AdPresenter.remainingSeconds = seconds;
                        // Visibility is set on every tick, not once, so the open view shows from
                        // the first tick onward.
                        ViewUtils.setVisibility(View.GONE, freeModeCloseIcon);
                        ViewUtils.setVisibility(View.VISIBLE, freeModeOpenView, freeModeLayout);
                        // Hours are not wrapped, so 360000 seconds prints as 100:00:00.
                        String result = StringUtils.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
                        ViewUtils.setText(result, countDownText);
                    }

                    @Override
                    public void onFinish() {
                        cancel();
                        // When the time runs out the bar returns to the closed look, as in the
                        // CLOSE case.
                        ViewUtils.setVisibility(View.VISIBLE, freeModeCloseIcon, freeModeLayout);
                        ViewUtils.setVisibility(View.GONE, freeModeOpenView);
                    }
                }.start();
                break;
            case HIDDEN:
                cancelCountDown();
                // Only the outer layout is hidden; the close icon and the open view keep their own
                // visibility inside it.
                ViewUtils.setVisibility(View.GONE, freeModeLayout);
                break;
        }
    }

}
