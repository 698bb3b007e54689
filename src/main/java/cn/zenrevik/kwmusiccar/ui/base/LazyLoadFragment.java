/*
 * Defers a fragment's first data load until the fragment is actually on screen, by running
 * onFirstVisible at most once per create/destroy cycle, from whichever comes first: a resume while
 * the user-visible hint is set, an un-hide after the view exists, or a visible hint arriving after
 * the view exists. mIsFirstVisible is the once-only gate, reset in onCreate and onDestroy, and
 * viewCreated holds back the hide and hint paths until onViewCreated has run. View hierarchy state
 * is carried in the saved bundle under "mStateArray", read back in onViewStateRestored, and
 * reapplied when the first display happens.
 */
package cn.zenrevik.kwmusiccar.ui.base;

import logging.Logger;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 采用 Lazy 方式加载 Fragment 数据的基类
 * 使用 flag 来判断 Fragment 是否需要通过 onFirstVisible 方法加载数据
 *
 * 使用说明：
 * 子类重载 onFirstVisible 加载数据
 */
@SuppressWarnings("ALL")
public abstract class LazyLoadFragment extends BaseKuwoFragment {
    // Fragment 首次显示时加载数据
    protected void onFirstVisible(Bundle savedInstanceState) {
        // Subclasses that override this call super first, so the page-load report and the state
        // restore below run before their own loading starts.
        Logger.debug(this.getSimpleClassName(), "onFragmentFirstVisible");
        this.getPageLoadReporter(savedInstanceState);

        // 恢复 Fragment UI 状态
        View view = this.getView();
        // Restores only when a view exists and a state array came back from a saved bundle; any
        // failure is logged and swallowed so the first load still goes ahead.
        if (view != null && mStateArray != null) {
            try {
                view.restoreHierarchyState(mStateArray);
            } catch (Throwable throwable) {
                Logger.error(this.getSimpleClassName(), "restoreHierarchyState error " + throwable.getMessage());
            }
        }
    }

    // Fragment 是否首次显示未结束标识
    private boolean mIsFirstVisible;
    protected OnVisibleListener visibleListener = null;
    /**
     * Hierarchy state taken from the restored bundle; it stays null until onViewStateRestored gets
     * a bundle.
     */
    private SparseArray<Parcelable> mStateArray;
    /**
     * Bundle last passed to onViewStateRestored, handed to onFirstVisible whichever trigger fires
     * it; null on a fresh creation.
     */
    private Bundle savedInstanceState;
    /**
     * Set true in onViewCreated; the hidden and visible-hint paths do nothing until then.
     */
    private boolean viewCreated = false;

    /**
     * Called from both onCreate and onDestroy, so an instance that is created again loads again on
     * its next first display.
     */
    private void resetLoadState() {
        mIsFirstVisible = true;
        viewCreated = false;
    }

    public interface OnVisibleListener {
        void onVisible(int index);
    }

    public void setVisibleListener(OnVisibleListener listener) {
        this.visibleListener = listener;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Logger.debug(this.getSimpleClassName(), "onFragmentResume");
        // Only a fragment whose hint is visible loads on resume; a pager page that is not selected
        // waits for setUserVisibleHint(true).
        if(getUserVisibleHint()) {
            if (mIsFirstVisible) {
                onFirstVisible(savedInstanceState);
                mIsFirstVisible = false;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug(this.getSimpleClassName(), "onCreate");
        super.onCreate(savedInstanceState);
        this.resetLoadState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.resetLoadState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(this.getSimpleClassName(), "onHiddenChanged");
        if (!hidden && viewCreated) {
            // execute on Fragment show
            if (mIsFirstVisible) {
                onFirstVisible(savedInstanceState);
                mIsFirstVisible = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the array only while the first display is still pending, so a fragment recreated
        // several times before it is shown keeps passing the same state forward.
        if (mIsFirstVisible) {
            outState.putSparseParcelableArray("mStateArray", mStateArray);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.debug(this.getSimpleClassName(), "onViewCreated");
        viewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        if (savedInstanceState != null) {
            mStateArray = savedInstanceState.getSparseParcelableArray("mStateArray");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hint changes before the view exists only update the hint, and no page-in or page-out
        // report is sent.
        if (!viewCreated) {
            return;
        }

        if (mIsFirstVisible && isVisibleToUser) {
            // execute on Fragment visible
            this.onFirstVisible(savedInstanceState);
            mIsFirstVisible = false;
        }
        // Page-in and page-out reports go out on every hint change after the view exists, not only
        // the first.
        if (isVisibleToUser) {
            this.reportPageIn();
        } else {
            this.reportPageOut();
        }
    }
}
