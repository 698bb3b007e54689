package cn.zenrevik.kwmusiccar.ui.base;

import android.os.Bundle;

import presenter.BasePresenter2;

/**
 * A lazy-loading page drawn under the status bar (immersive), owning one presenter from
 * createPresenter. The presenter is created in onCreate, then detached and destroyed in
 * onDestroyView.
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
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
            presenter.destroy();
        }
    }
}
