package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The linear layout of the app's lists.
 */
public class KwLinearLayoutManager extends LinearLayoutManager {

    /** A listener tied to one manager. */
    public interface ManagerCallback {
    }

    public KwLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
