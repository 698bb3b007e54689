package cn.zenrevik.kwmusiccar.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;

import presenter.BasePresenter2;

/**
 * A lazy-loading page drawn under the status bar (immersive), owning one presenter from
 * createPresenter. The presenter is created in onCreate, then detached and destroyed in
 * onDestroy.
 */
public abstract class ImmerseStatusBarFragment<V, P extends BasePresenter2<V>> extends LazyLoadFragment {

    protected P presenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        initPresenter(savedInstanceState);
    }

    /** Called in onCreate once the presenter exists; pages attach themselves to it here. */
    protected void initPresenter(Bundle savedInstanceState) {
    }

    /** The list's decoration for a vertical or a horizontal screen; null adds none. */
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isVertical) {
        return null;
    }

    protected RecyclerView.LayoutManager createLayoutManager(boolean isVertical) {
        return new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    }

    /** Finds the list recyclerId in view and gives it the page's layout manager and decoration. */
    protected RecyclerView initRecyclerView(View view, int recyclerId) {
        RecyclerView recyclerView = view.findViewById(recyclerId);
        boolean isVertical = DeviceUtils.isVerticalScreen();
        recyclerView.setLayoutManager(createLayoutManager(isVertical));
        RecyclerView.ItemDecoration decoration = createItemDecoration(isVertical);
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    /** Called each time the page comes back to the front. */
    public void onPageVisible() {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        onPageVisible();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter.destroy();
        }
    }
}
