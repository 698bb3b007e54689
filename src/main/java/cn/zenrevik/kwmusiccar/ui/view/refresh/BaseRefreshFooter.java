/*
 * Base footer for CommonRefreshLayout: the constructor runs init, which loads the shared error
 * text, inflates the subclass layout and then applies the current night-mode theme. Subclasses
 * give the layout id and bind their child views in bindViews, which runs inside this super
 * constructor, before their own constructor body.
 */
package cn.zenrevik.kwmusiccar.ui.view.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.skin.SkinManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * 基础刷新footer
 */
public abstract class BaseRefreshFooter extends FrameLayout implements CommonRefreshLayout.FooterCallback {
    /**
     * 加载失败文本
     */
    protected String loadErrorText;

    public BaseRefreshFooter(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Public, so it can run again; a later call reloads the error text and reapplies the theme but
     * does not inflate again.
     */
    public void init(Context context) {
        loadErrorText = getContext().getResources().getString(R.string.refresh_loading_error);
        initView(context);
        updateTheme(SkinManager.getInstance().isNightMode());
    }

    @Override
    public void onPullStart(int height) {
    }

    @Override
    public void onPullProgress(int height) {

    }

    @Override
    public void onRelease(int height) {
    }

    @Override
    public void onRefreshEnd(int height) {
    }

    private void initView(Context context) {
        // Inflating only into an empty frame keeps a repeated init call from adding a second copy
        // of the layout.
        if (getChildCount() == 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
            bindViews();
        }
    }

    /**
     * 获取布局id
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 绑定视图
     */
    protected abstract void bindViews();

    public abstract void updateTheme(boolean isNightMode);

}
