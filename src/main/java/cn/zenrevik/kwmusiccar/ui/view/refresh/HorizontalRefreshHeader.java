/*
 * Horizontal header driven by CommonRefreshLayout: every pull step and the release show the
 * loading row, startLoading runs the spinner, and onUpdateState picks between that row and an
 * error text. Showing the error also asks a running spinner to stop. Its logic matches
 * RefreshHeader; only the layout, item_refresh_header_hor, differs, and the callbacks name their
 * two ints currX and currY.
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
 * 横向刷新Header
 */
public class HorizontalRefreshHeader extends BaseRefreshHeader {

    /**
     * Left without initializers so the views bound in bindViews, which runs inside the super
     * constructor, keep their values.
     */
    private LinearLayout loadingContainer;
    private TextView errorText;
    private LoadingView loadingView;
    private TextView loadMoreText;

    public HorizontalRefreshHeader(@NonNull Context context) {
        super(context);
    }

    @Override
    public void updateTheme(boolean isNightMode) {
        ViewUtils.setTextColor(isNightMode ? getResources().getColor(R.color.kw_color_white) : getResources().getColor(R.color.kw_color_black1), loadMoreText, errorText);
    }

    /**
     * Calling showContent on each pull step hides any error left from the previous attempt, so a
     * new pull starts from the loading row.
     */
    @Override
    public void onPullProgress(int currX, int currY) {
        super.onPullProgress(currX, currY);
        showContent();
    }

    @Override
    public void onRelease(int currX, int currY) {
        super.onRelease(currX, currY);
        showContent();
    }

    /**
     * 更新刷新状态
     */
    @Override
    public void onUpdateState(int currX, int currY, CommonRefreshLayout.RefreshState state) {
        // An explicit error message is shown whatever isSuccess says; an empty message shows the
        // loading row on success and loadErrorText on failure. So an empty message with isSuccess
        // false shows the refresh_loading_error string.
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
        return R.layout.item_refresh_header_hor;
    }

    /**
     * 展现加载中状态
     */
    @Override
    public void startLoading() {
        // The isLoading check stops a repeated call from restarting a spinner that is already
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
        // Here the spinner stop is requested before the error text becomes visible; the footers do
        // it after.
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
        // Nothing is posted unless the spinner is loading; the stop itself runs as an EventBus
        // task rather than inline.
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
