package cn.zenrevik.base.uilib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the main page, as named in its layout.
 */
public class NestedParentViewPager extends ViewPager {

    public NestedParentViewPager(Context context) {
        super(context);
    }

    public NestedParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
