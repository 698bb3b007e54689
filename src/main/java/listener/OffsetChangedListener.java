/*
 * Turns AppBarLayout offset callbacks into a collapse state plus a collapse ratio. onOffsetChanged
 * is final, so subclasses react only through onCollapseChanged. That method receives one of the
 * three STATE_ constants, the raw offset and the ratio of |offset| to the total scroll range.
 */
package listener;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Offset changed listener.
 */
public abstract class OffsetChangedListener
        implements AppBarLayout.OnOffsetChangedListener {

    /**
     * 完全展开
     */
    public static final int STATE_EXPANDING = 0;

    /**
     * 滚动至底部
     */
    public static final int STATE_DOWN_BOTTOM = 1;

    /**
     * 正在滚动
     */
    public static final int STATE_DOWN_SCROLLING = 2;

    public abstract void onCollapseChanged(int state, int verticalOffset, float fractionVerticalRatio);

    /**
     * 在滚动的时候, verticalOffset会从 0 变到负数, 而 float fractionVerticalRatio 则会从 0 变到 1
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // 0 means expanded, and |offset| at or beyond the total scroll range means fully
        // collapsed. With a range of 200, an offset of -50 gives STATE_DOWN_SCROLLING and -200
        // gives STATE_DOWN_BOTTOM.
        int state = verticalOffset == 0 ? STATE_EXPANDING :
                (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) ? STATE_DOWN_BOTTOM : STATE_DOWN_SCROLLING;
        // With a range of 200, -50 gives 0.25 and -200 gives 1.0. If the range is 0, this float
        // division yields NaN or Infinity instead of throwing.
        float fractionVerticalRatio = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
        onCollapseChanged(state, verticalOffset, fractionVerticalRatio);

    }
}
