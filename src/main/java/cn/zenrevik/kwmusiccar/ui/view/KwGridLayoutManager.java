package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid layout of the app's lists.
 */
public class KwGridLayoutManager extends GridLayoutManager {

    /** A listener tied to one manager. */
    public interface ManagerCallback {
    }

    public KwGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public KwGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
