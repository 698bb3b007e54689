/*
 * Fragment whose nav bar stays hidden, since shouldShowNavBar returns false. viewDestroyed is set
 * in onDestroyView and cleared in onViewCreated, so it is true only between a view teardown and
 * the next view creation.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.os.Bundle;
import android.view.View;

import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;

public class FullScreenFragment extends BaseKuwoFragment {
    private boolean viewDestroyed;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected boolean shouldShowNavBar() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.viewDestroyed = false;
    }
}
