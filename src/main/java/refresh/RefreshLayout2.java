package refresh;

import android.content.Context;
import android.util.AttributeSet;

import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;

/**
 * The refresh layout under the name that the music list layouts use.
 */
public class RefreshLayout2 extends CommonRefreshLayout {

    public RefreshLayout2(Context context) {
        super(context);
    }

    public RefreshLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
