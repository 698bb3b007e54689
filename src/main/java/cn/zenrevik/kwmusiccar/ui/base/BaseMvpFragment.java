/*
 * Gives a lazy-loading page a presenter and adds helpers that build RecyclerView grids matched to
 * the screen orientation. initRecyclerView passes the same landscape flag to createLayoutManager
 * and createItemDecoration, so the span count and the spacing stay paired. initGridRecyclerView
 * instead always builds a horizontal grid with a span count given by the caller. showErrorToast
 * turns an error code into one of four messages.
 */
package cn.zenrevik.kwmusiccar.ui.base;

import presenter.BasePresenter2;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ScreenUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import app.activity.ToastUtil;

import decoration.GridSpacingDecoration;
import decoration.SpaceItemDecoration;

import feature.FeatureSwitch;

import mvp.MvpView;

/**
 * A lazy-loading page that owns one presenter from createPresenter. The presenter is created in
 * onCreate, detached in onDestroyView and destroyed in onDestroy.
 */
public abstract class BaseMvpFragment<V extends MvpView, T extends BasePresenter2<V>> extends
        LazyLoadFragment {

    /**
     * Set in onCreate; onDestroyView and onDestroy call it directly.
     */
    protected T presenter;

    /**
     * 子类实现提供Presenter
     *
     * @return T
     */
    protected abstract T createPresenter();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after the base onCreate has notified the host, then passed to onPresenterCreated
        // with the same saved state.
        presenter = createPresenter();
        onPresenterCreated(savedInstanceState);
    }

    /**
     * Called once the presenter exists, from onCreate.
     */
    protected void onPresenterCreated(@Nullable Bundle savedInstanceState) {
    }


    /**
     * Landscape uses fixed 10 by 10 spacing; portrait spacing uses the same column count as the
     * portrait layout manager. A null return makes initRecyclerView add no decoration.
     */
    protected RecyclerView.ItemDecoration createItemDecoration(final boolean isLandscape) {
        if (isLandscape) {
            return new SpaceItemDecoration(10, 10, false);
        }
        return new GridSpacingDecoration(ScreenUtils.getColumnCount(),
                (int) getResources().getDimension(R.dimen.x20), false);
    }

    /**
     * 创建RecyclerView布局
     *
     * @param isLandscape  是否是横屏
     */
    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager(boolean isLandscape) {
        // Landscape scrolls vertically with the span count from FeatureSwitch; portrait scrolls
        // horizontally with the ScreenUtils column count as its span.
        if (isLandscape) {
            return new KwGridLayoutManager(getContext(), FeatureSwitch.getGridSpan(), RecyclerView.VERTICAL, false);
        }
        return new KwGridLayoutManager(getContext(), ScreenUtils.getColumnCount(), RecyclerView.HORIZONTAL, false);
    }

    protected RecyclerView initRecyclerView(final View view, int recyclerId) {
        RecyclerView recyclerView = view.findViewById(recyclerId);
        // Orientation is read from the application context, once per call.
        boolean isLandscape = DeviceUtils.isHorizontalLayout(true, KwApp.getInstance());
        recyclerView.setLayoutManager(createLayoutManager(isLandscape));
        RecyclerView.ItemDecoration decoration = createItemDecoration(isLandscape);
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    protected RecyclerView initGridRecyclerView(View view, int recyclerId, int spanCount, int gapHorizontal) {
        RecyclerView recyclerView = view.findViewById(recyclerId);
        KwGridLayoutManager layoutManager =
                new KwGridLayoutManager(getContext(), spanCount, RecyclerView.HORIZONTAL, false);
        // A gap of 0 or less adds no decoration. The decoration uses the same spanCount as the
        // layout manager.
        if (gapHorizontal > 0) {
            recyclerView.addItemDecoration(
                    new GridSpacingDecoration(spanCount, gapHorizontal, false));
        }
        // The layout manager is set after the decoration, so onRecyclerViewCreated receives a
        // fully configured list.
        recyclerView.setLayoutManager(layoutManager);
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    protected void showErrorToast(int errorCode) {
        // Code 3 shows no_data_error, 2 shows network_error, 6 shows logout, and any other code,
        // for example 5, shows server_error.
        ToastUtil.postToastForced(errorCode == 3
                ? getResources().getString(R.string.no_data_error)
                : (errorCode == 2
                ? getResources().getString(R.string.network_error)
                : (errorCode == 6
                ? getResources().getString(R.string.logout)
                : getResources().getString(R.string.server_error))));
    }


    @Override
    public void onDestroyView() {
        // The presenter is detached only after the base view teardown has run.
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after the framework's onDestroy has run.
        presenter.destroy();
    }


}
