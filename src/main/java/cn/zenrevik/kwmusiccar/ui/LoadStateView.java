/*
 * Drives one shared loading/empty/error panel found by id under a given root view. Each show
 * method first calls refreshColors, so the text color follows whiteText or the skin's night mode.
 * The show methods then switch between the loading layout and the state layout. The state layout
 * is the retry target: it is enabled while an empty or error state is shown and disabled during
 * loading, so taps on it reach the OnRetryListener only when there is something to retry.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.skin.SkinManager;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * 加载状态View
 */

public class LoadStateView {
    /**
     * When true, forces the light text color even outside night mode; setLightTheme changes it,
     * but it only takes effect at the next show or refreshColors call.
     */
    private boolean whiteText;
    /**
     * Taken from loadingIcon's drawable on the first showLoading call and reused afterwards.
     */
    private AnimationDrawable loadingAnimation;

    private final View loadMoreLayout;
    private final View loadingLayout;
    private final View stateLayout;

    private final ImageView pullLoadingIcon;
    private final ImageView loadingIcon;

    private final ImageView stateIcon;
    private final TextView titleText;
    private final TextView detailText;
    private final TextView loadingText;


    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * All views are looked up before refreshColors runs, because the color setters need the three
     * text views.
     */
    public LoadStateView(View view, boolean lightTheme, final OnRetryListener onRetryListener) {
        whiteText = lightTheme;

        stateLayout = view.findViewById(R.id.layout_state);
        if (stateLayout != null) {
            // The listener passed in may be null, so the click handler checks it on each tap
            // instead of once at construction.
            stateLayout.setOnClickListener(v -> {
                        if (onRetryListener != null) {
                            onRetryListener.onRetry();
                        }
                    }
            );
        }
        stateIcon = view.findViewById(R.id.iv_state);

        titleText = view.findViewById(R.id.tv_name);
        detailText = view.findViewById(R.id.tv_detail);
        loadingText = view.findViewById(R.id.tv_loading);

        loadMoreLayout = view.findViewById(R.id.layout_load_more);
        pullLoadingIcon = view.findViewById(R.id.iv_pull_loading);

        loadingIcon = view.findViewById(R.id.iv_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);

        refreshColors();
    }

    public LoadStateView(View view, final OnRetryListener onRetryListener) {
        this(view, false, onRetryListener);
    }

    private void setLightColors() {
        ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.kw_common_cl_white_alpha_60),
                titleText,
                detailText,
                loadingText
        );
    }

    private void setDarkColors() {

        ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.kw_common_cl_black_alpha_60),
                titleText,
                detailText,
                loadingText
        );
    }

    public void hideLoadMore() {
        ViewUtils.setVisibility(View.GONE, loadMoreLayout);
    }

    public void hideState() {
        ViewUtils.setVisibility(View.GONE, stateLayout, loadingLayout);
    }

    public void setLightTheme(boolean lightTheme) {
        whiteText = lightTheme;
    }

    /**
     * The parameter detailText hides the field of the same name, hence this.detailText for the
     * view. An iconId of 0 hides the icon instead of loading a resource. Unlike showEmptyState,
     * this leaves the load-more footer as it was.
     */
    public void showStateWithIcon(int iconId, String name, String detailText) {
        refreshColors();
        ViewUtils.setVisibility(View.GONE, loadingLayout);
        ViewUtils.setEnabled(true, stateLayout);
        ViewUtils.setVisibility(View.VISIBLE, stateLayout);
        if (iconId != 0) {
            ViewUtils.setVisibility(View.VISIBLE, stateIcon);
            ViewUtils.setImageResource(iconId, stateIcon);
        } else {
            ViewUtils.setVisibility(View.GONE, stateIcon);
        }
        ViewUtils.setText(name, titleText);
        ViewUtils.setVisibility(View.VISIBLE, this.detailText);
        ViewUtils.setText(detailText, this.detailText);
    }

    public void showEmpty() {
        showEmptyState(true);
    }

    /**
     * Also hides the load-more footer. The detail line is hidden because the empty state shows
     * only a title.
     */
    public void showEmptyState(boolean showIcon) {
        hideLoadMore();

        refreshColors();

        ViewUtils.setVisibility(View.GONE, loadingLayout);
        ViewUtils.setEnabled(true, stateLayout);
        ViewUtils.setVisibility(View.VISIBLE, stateLayout);
        if (showIcon) {
            ViewUtils.setVisibility(View.VISIBLE, stateIcon);
            ViewUtils.setImageResource(R.drawable.default_nodata_errortip_nor, stateIcon);
        } else {
            ViewUtils.setVisibility(View.GONE, stateIcon);
        }
        ViewUtils.setText("没有数据", titleText);
        ViewUtils.setVisibility(View.GONE, detailText);
    }

    /**
     * Disables the state layout as well as hiding it, so a retry cannot fire while loading is in
     * progress.
     */
    public void showLoading() {
        refreshColors();

        ViewUtils.setVisibility(View.VISIBLE, loadingLayout, stateIcon);
        ViewUtils.setEnabled(false, stateLayout);
        ViewUtils.setVisibility(View.GONE, stateLayout);
        ViewUtils.setImageResource(R.drawable.anim_loading, stateIcon);
        // The drawable is read only while the cache is empty; it may still be null, hence the
        // second check before start.
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
        }
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    public void showNetworkError() {
        showNetworkErrorState(true);
    }

    /**
     * The detail text asks the user to tap the screen, which works because the state layout is
     * enabled here and carries the retry listener.
     */
    public void showNetworkErrorState(boolean showIcon) {
        refreshColors();

        ViewUtils.setVisibility(View.GONE, loadingLayout);
        ViewUtils.setEnabled(true, stateLayout);
        ViewUtils.setVisibility(View.VISIBLE, stateLayout);
        if (showIcon) {
            ViewUtils.setVisibility(View.VISIBLE, stateIcon);
            ViewUtils.setImageResource(R.drawable.default_network_errortip_nor, stateIcon);
        } else {
            ViewUtils.setVisibility(View.GONE, stateIcon);
        }
        ViewUtils.setText("网络错误", titleText);
        ViewUtils.setVisibility(View.VISIBLE, detailText);
        ViewUtils.setText("请检查网络设置后点击屏幕重试", detailText);
    }

    public void showServerError() {
        showServerErrorState(true);
    }

    /**
     * Uses the same icon as the network error and differs only in its title and detail text.
     */
    public void showServerErrorState(boolean showIcon) {
        refreshColors();

        ViewUtils.setVisibility(View.GONE, loadingLayout);
        ViewUtils.setEnabled(true, stateLayout);
        ViewUtils.setVisibility(View.VISIBLE, stateLayout);
        if (showIcon) {
            ViewUtils.setVisibility(View.VISIBLE, stateIcon);
            ViewUtils.setImageResource(R.drawable.default_network_errortip_nor, stateIcon);
        } else {
            ViewUtils.setVisibility(View.GONE, stateIcon);
        }
        ViewUtils.setText("服务器错误", titleText);
        ViewUtils.setVisibility(View.VISIBLE, detailText);
        ViewUtils.setText("请点击屏幕重试", detailText);
    }

    /**
     * Either flag selects the light color. For example, whiteText false with night mode on still
     * gives light text, and only both false gives the dark color.
     */
    public void refreshColors() {
        if (whiteText || SkinManager.getInstance().isNightMode()) {
            setLightColors();
        } else {
            setDarkColors();
        }
    }
}
