/*
 * Vertical header for CommonRefreshLayout that shows a loading row during a pull and swaps it for
 * an error text when onUpdateState reports a failure. onPullProgress and onRelease reset to the
 * loading row, startLoading starts the spinner, and showing the error asks a running spinner to
 * stop through refreshLoadingView. The layout is item_refresh_header, bound in bindViews during
 * the base constructor.
 */
package cn.zenrevik.kwmusiccar.ui.view.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.zenrevik.base.uilib.LoadingView;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import event.EventBus;

/**
 * 刷新Header
 */
public class RefreshHeader extends BaseRefreshHeader {

    /**
     * Fields stay without initializers because bindViews assigns them inside the super
     * constructor, before field initializers of this class would run.
     */
    private LinearLayout loadingContainer;
    private TextView errorText;
    private LoadingView loadingView;
    private TextView loadMoreText;

    public RefreshHeader(@NonNull Context context) {
        super(context);
    }

    @Override
    public void updateTheme(boolean isNightMode) {
        ViewUtils.setTextColor(isNightMode ? getResources().getColor(R.color.kw_color_white) : getResources().getColor(R.color.kw_color_black1), loadMoreText, errorText);
    }

    @Override
    public void onPullProgress(int pullHeight, int headerHeapHeight) {
        // Resetting to the loading row on every pull step clears an error shown by the last
        // refresh before the user sees the new pull.
        super.onPullProgress(pullHeight, headerHeapHeight);
        showContent();
    }

    @Override
    public void onRelease(int height, int threshold) {
        super.onRelease(height, threshold);
        showContent();
    }

    /**
     * 更新刷新状态
     */
    @Override
    public void onUpdateState(int height, int threshold, CommonRefreshLayout.RefreshState state) {
        // A non-empty message is shown even when isSuccess is true; with an empty message, success
        // keeps the loading row and failure shows loadErrorText. For example, an empty message
        // with isSuccess false shows the refresh_loading_error string.
        if (TextUtils.isEmpty(state.getErrorMessage())) {
            if (state.isSuccess()) {
                showContent();
            } else {
                showError();
                setErrorText(loadErrorText);
            }
        } else {
            showError();
            setErrorText(state.getErrorMessage());
        }
    }

    @Override
    protected void bindViews() {
        loadingContainer = findViewById(R.id.linearLayout_loading);
        errorText = findViewById(R.id.tv_refresh_state);
        loadingView = findViewById(R.id.progress_load_more);
        loadMoreText = findViewById(R.id.tv_load_more);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_refresh_header;
    }

    /**
     * 展现加载中状态
     */
    @Override
    public void startLoading() {
        // The isLoading check keeps a second call from restarting a spinner that is already
        // running.
        if (loadingView != null) {
            if (!loadingView.isLoading()) {
                loadingView.startLoading();
            }
        }
    }

    /**
     * 展示错误
     */
    private void showError() {
        loadingContainer.setVisibility(GONE);
        // The stop is requested before the error text becomes visible, the reverse of the footers'
        // order.
        refreshLoadingView();
        errorText.setVisibility(VISIBLE);
    }

    /**
     * 展示内容
     */
    private void showContent() {
        loadingContainer.setVisibility(VISIBLE);
        errorText.setVisibility(GONE);
    }

    @Override
    public void refreshLoadingView() {
        // Only a loading spinner gets a stop request, and that request runs as an EventBus task
        // rather than inline.
        if (loadingView != null && loadingView.isLoading()) {
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void call() {
                    loadingView.stopLoading();
                }
            });
        }
    }

    public void setErrorText(String error) {
        errorText.setText(error);
    }
}
