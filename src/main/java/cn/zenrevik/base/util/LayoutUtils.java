package cn.zenrevik.base.util;

import android.content.res.Resources;

public final class LayoutUtils {

    private static final int TALL_SCREEN_DP = 600;

    private LayoutUtils() {
    }

    /** Rows of a horizontally scrolling grid: three on a screen at least 600dp high, else two. */
    public static int getSpanCount() {
        return Resources.getSystem().getConfiguration().screenHeightDp >= TALL_SCREEN_DP ? 3 : 2;
    }
}
