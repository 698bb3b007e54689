/*
 * Base header for CommonRefreshLayout that loads the error text, inflates the subclass layout,
 * binds its views and applies the night-mode theme, all from the constructor. The pull and refresh
 * callbacks are empty defaults and getOffset returns 0, so subclasses override only the stages
 * they react to.
 */
package cn.zenrevik.kwmusiccar.ui.view.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.skin.SkinManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * HeaderView，用来展示下拉刷新动画
 */
public abstract class BaseRefreshHeader extends FrameLayout implements CommonRefreshLayout.HeaderCallback {

    protected String loadErrorText;

    public BaseRefreshHeader(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        loadErrorText = context.getResources().getString(R.string.refresh_loading_error);
        // Unlike the footer there is no child-count check here, so each run inflates the layout;
        // it is reached only from the constructor.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        bindViews();
        updateTheme(SkinManager.getInstance().isNightMode());
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public void onPullStart(int height, int threshold) {
    }

    @Override
    public void onPullProgress(int pullHeight, int headerHeapHeight) {

    }

    @Override
    public void onRelease(int height, int threshold) {
    }

    @Override
    public void onRefreshStart(int height, int threshold) {
    }

    @Override
    public void onRefreshEnd(int height, int threshold) {
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    public abstract void updateTheme(boolean isNightMode);

}
