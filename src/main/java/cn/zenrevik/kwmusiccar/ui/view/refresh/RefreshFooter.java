/*
 * Vertical footer for CommonRefreshLayout that shows a loading row while more data loads and swaps
 * it for an error text when onUpdateState reports a failure. onRefreshStart and onRefreshEnd reset
 * to the loading row, startLoading starts the spinner, and the error path asks a running spinner
 * to stop through refreshLoadingView. The layout is item_refresh_footer.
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
 * 刷新，加载更多组件
 */
public class RefreshFooter extends BaseRefreshFooter {
    /**
     * No initializers on purpose: bindViews fills these during the super constructor, and an
     * initializer would run afterwards and overwrite them.
     */
    private LinearLayout loadingContainer;
    private TextView errorText;
    private LoadingView loadingView;
    private TextView loadMoreText;

    public RefreshFooter(@NonNull Context context) {
        super(context);
    }

    @Override
    public void updateTheme(boolean isNightMode) {
        // The base constructor calls this after bindViews, so loadMoreText and errorText are set
        // by the time it first runs.
        ViewUtils.setTextColor(isNightMode ? getResources().getColor(R.color.kw_color_white) : getResources().getColor(R.color.kw_color_black1), loadMoreText, errorText);
    }

    @Override
    public void onRefreshStart(int height) {
        showContent();
    }

    @Override
    public void onRefreshEnd(int height) {
        super.onRefreshEnd(height);
        showContent();
    }

    /**
     * 更新刷新状态
     */
    @Override
    public void onUpdateState(int height, CommonRefreshLayout.RefreshState state) {
        // Order of checks: a non-empty error message is shown even if isSuccess is true; otherwise
        // success keeps the loading row and failure falls back to loadErrorText. Example: an empty
        // message with isSuccess false displays the refresh_loading_error string.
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
        errorText = findViewById(R.id.tv_load_more_net_error);
        loadingView = findViewById(R.id.progress_load_more);
        loadMoreText = findViewById(R.id.tv_load_more);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_refresh_footer;
    }

    /**
     * 展现加载中状态
     */
    @Override
    public void startLoading() {
        // Starting is skipped while the spinner already reports loading.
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
        errorText.setVisibility(VISIBLE);
        refreshLoadingView();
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
        // When the spinner is loading, stopLoading is passed to EventBus as a task; when it is
        // not, nothing is posted.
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
