package cn.zenrevik.kwmusiccar.ui.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The refresh layout under the name that some page layouts use.
 */
public class RefreshLayout extends CommonRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
