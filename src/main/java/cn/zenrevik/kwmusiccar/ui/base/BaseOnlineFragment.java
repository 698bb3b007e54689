/*
 * Base for online pages that keeps a current page number across state saves. It attaches a
 * LoadStateView whose retry reloads that page through the loadPage hook, which does nothing here.
 */
package cn.zenrevik.kwmusiccar.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.kwmusiccar.ui.LoadStateView;

import mvp.BaseView;

public class BaseOnlineFragment extends BaseKuwoFragment implements
        LoadStateView.OnRetryListener, BaseView {
    /**
     * 当前页面
     */
    private int currentPage;
    /**
     * 保存状态时的页面
     */
    private int savedPage;
    /**
     * 恢复时的页面
     */
    private int restoredPage;
    /**
     * 每页的数量
     */
    private int pageSize = 30;
    /**
     * 是否正在加载中
     */
    private volatile boolean loading = false;
    /**
     * 页面加载等待
     */
    private int pendingPage = NO_PAGE;

    private int lastRequestPage = Integer.MIN_VALUE;

    private static final int NO_PAGE = -1;
    private static final String KEY_PAGE = "current_page";

    protected LoadStateView helper = null;

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 加载当前状态
     */

    protected void loadCurrentPage() {
        loadPage(this.currentPage);
    }

    /**
     * 页面加载完房
     */
    @Override
    public void showContent() {

    }

    /**
     * 加载某一页内容
     */
    protected void loadPage(final int page) {

    }

    @Override
    public void onRetry() {
        loadCurrentPage();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives page 0, and the restored value is also copied into savedPage and
            // restoredPage.
            this.currentPage = savedInstanceState.getInt(KEY_PAGE, 0);
            this.savedPage = currentPage;
            this.restoredPage = currentPage;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadStateChanged(int state) {

    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under current_page so that onCreate of the recreated fragment can read it back.
        outState.putInt(KEY_PAGE, getCurrentPage());
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new LoadStateView is made for every created view, with this fragment as its retry
        // listener, so a retry calls loadCurrentPage.
        helper = new LoadStateView(view, this);
    }
}
