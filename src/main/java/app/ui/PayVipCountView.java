/*
 * Drives a small purchase prompt inside a page. The constructor finds the container, the icon and
 * two text views under the given parent and colours them for the current skin. bindCount acts only
 * when the search provider reports the pay bar enabled. It then looks up a SwitchItem for the page
 * name, falling back to string resources and empty URLs, and shows the bar only if the front text
 * holds an N placeholder, which it replaces with the count. A click on the container opens the
 * configured URL, or the VIP page when there is none.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import app.playback.state.SwitchItem;

import app.delegate.ModuleFacade;

import app.activity.PaySwitchUtil;

import app.skin.SkinManager;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import logging.Logger;

/**
 * 支付VIP次数视图控制类
 * 负责管理VIP次数显示、支付跳转等逻辑
 */
public class PayVipCountView {
    // 请求选项，用于图片加载
    private final KwRequestOptions requestOptions;
    // VIP次数显示容器视图
    private View container;
    // VIP图标图片视图
    private final ImageView iconView;
    // 背景文字视图
    private final TextView backTextView;
    // 前景文字视图
    private final TextView frontTextView;
    // 支付开关项，包含VIP购买相关配置信息
    private SwitchItem payInfo;
    // 当前页面名称，用于查找支付配置
    private String pageName;

    /**
     * The parent is expected to contain layout_pay_vip_count, since applyTheme, called at the end,
     * reads its resources through the container.
     */
    public PayVipCountView(View parent, String pageName) {
        // 初始化图片加载选项，使用圆角样式
        int radius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // Built once and reused for both the remote icon and the fallback drawable, so every icon
        // load gets the same songlist_cover_radius corners.
        requestOptions = ImageLoader.getInstance().defaultOptions()
                .transform(new RoundCornerOptions(KwApp.getInstance(), radius))
                .build();

        // 绑定视图控件
        container = parent.findViewById(R.id.layout_pay_vip_count);
        // Some layouts may lack the icon; bindCount checks it for null before loading.
        iconView = parent.findViewById(R.id.iv_svip_icon);
        backTextView = parent.findViewById(R.id.tv_backend_txt);
        frontTextView = parent.findViewById(R.id.tv_front_txt);
        this.pageName = pageName;

        // 应用当前主题
        applyTheme(SkinManager.getInstance().isNightMode());
    }

    /**
     * 隐藏VIP次数显示容器
     */
    public void hide() {
        // Only hides the container; the texts and the click listener from the last bindCount stay
        // in place.
        ViewUtils.setVisibility(View.GONE, container);
    }

    /**
     * 绑定VIP次数信息并显示
     * @param vipCount VIP可用次数
     */
    public void bindCount(int vipCount) {
        // 检查是否启用了付费功能
        if (!ModuleFacade.impl.getSearchProvider().isPayBarEnabled()) {
            // When the pay bar is disabled nothing changes, so the container keeps whatever
            // visibility it had.
            return;
        }
        
        // 从配置中查找对应页面的支付开关信息
        payInfo = PaySwitchUtil.getInstance().findSwitchItem(pageName);
        
        // 初始化显示文本
        String frontText = KwApp.getInstance().getString(R.string.dialog_vip_music_count_front_tips);
        // Defaults for a page with no SwitchItem. With empty URLs the icon falls back to the
        // built-in drawable and a click opens the default VIP page.
        String backText = KwApp.getInstance().getString(R.string.dialog_vip_open_ok);
        String iconUrl = "";
        String detailUrl = "";
        
        // 如果配置中存在开关信息，则使用配置中的文本和链接
        if (payInfo != null) {
            // Config values replace all four defaults outright, so an empty front text from config
            // hides the bar instead of falling back to the string resource.
            frontText = payInfo.getFrontText();  // 获取前景文本配置
            backText = payInfo.getBackText();    // 获取背景文本配置
            iconUrl = payInfo.getIconUrl();      // 获取图标URL
            detailUrl = payInfo.getJumpUrl();    // 获取点击跳转URL
        } else {
            // The defaults set above stay in effect for this bind.
            Logger.log("PayVipCountUtils", " paySwitchPayBarInfo is null");
        }
        
        // 检查前景文本是否包含占位符"N"，如果不包含则不显示
        if (StringUtils.isNotEmpty(frontText) && frontText.contains("N")) {
            // 显示VIP次数容器
            ViewUtils.setVisibility(View.VISIBLE, container);
            
            // 加载VIP图标
            if (iconView != null) {
                // A non-empty URL is loaded remotely, otherwise try_pay_icon is shown, both with
                // the same rounded options.
                if (StringUtils.isNotEmpty(iconUrl)) {
                    // 使用配置中的图标URL
                    ImageLoader.with(KwApp.getInstance())
                            .loadUrl(iconUrl)
                            .apply(requestOptions)
                            .into(iconView);
                } else {
                    // 使用默认图标
                    ImageLoader.with(KwApp.getInstance())
                            .loadResource(R.drawable.try_pay_icon)
                            .apply(requestOptions)
                            .into(iconView);
                }
            }
            
            // 设置前景文本，将占位符"N"替换为实际次数
            ViewUtils.setText(frontText.replace("N", String.valueOf(vipCount)), frontTextView);
            // 设置背景文本
            ViewUtils.setText(backText, backTextView);
            
            // 设置点击监听器，使用Lambda表达式
            final String finalDetailUrl = detailUrl;
            // The listener is replaced on every bind that shows the bar, and it captures a final
            // copy of detailUrl for the lambda. The front text above has every capital N replaced,
            // so "N left" with a count of 3 becomes "3 left"; an N inside an ordinary word is
            // replaced too.
            ViewUtils.setOnClickListener(v -> {
                onFrontTextClick(finalDetailUrl, v);
            }, container);
        } else {
            // Reached when the front text is empty or has no N. Visibility is left unchanged, so a
            // bar shown by an earlier bind stays visible.
            Logger.log("PayVipCountUtils", " frontText is error  frontText:" + frontText);
        }
    }

    /**
     * 应用主题颜色
     * @param isNight 是否为夜间模式
     */
    public void applyTheme(boolean isNight) {
        // Both text views get the same colour; night mode pairs deep_text_vip with the dark
        // background, and day mode pairs the shallow colour with pay_count_bg.
        if (isNight) {
            // 夜间模式颜色主题
            ViewUtils.setTextColor(container.getResources().getColor(R.color.deep_text_vip), frontTextView, backTextView);
            ViewUtils.setBackground(container.getResources().getDrawable(R.drawable.pay_count_bg_dark), container);
        } else {
            // 日间模式颜色主题
            ViewUtils.setTextColor(container.getResources().getColor(R.color.deep_text_vip_shallow), frontTextView, backTextView);
            ViewUtils.setBackground(container.getResources().getDrawable(R.drawable.pay_count_bg), container);
        }
    }

    /**
     * VIP次数显示区域点击处理
     * @param url 点击后跳转的URL
     * @param clickedView 被点击的视图
     */
    private static void onFrontTextClick(String url, View clickedView) {
        // 获取活动主界面实例
        MainActivity activity = MainActivity.getActiveInstance();
        // With no active MainActivity the click is dropped, even when a URL is set.
        if (activity == null) {
            return;
        }
        
        // 根据URL是否有效选择跳转方式
        if (StringUtils.isNotEmpty(url)) {
            // URL有效时，跳转到指定URL
            ChargeUtils.openUrl(url);
        } else {
            // URL无效时，跳转到默认VIP页面
            ChargeUtils.openVipPage(activity, "vipcontent_vipsong_minibar", 0);
        }
    }
}
