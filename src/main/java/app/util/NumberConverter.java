package app.util;

import android.content.res.Resources;

/**
 * Turns layout numbers into pixels with one rounding rule (half up). Pixel sizes come from the
 * screen's resources that the activity registers, or the system's until then.
 */
public final class NumberConverter {

    public static final NumberConverter converter = new NumberConverter();

    private volatile Resources resources;

    private NumberConverter() {
    }

    public static void register(Resources resources) {
        converter.resources = resources;
    }

    public int roundFloat(float value) {
        return Math.round(value);
    }

    public int roundInt(int value) {
        return value;
    }

    /** Density-independent pixels to pixels. */
    public int toPx(float dp) {
        Resources res = resources != null ? resources : Resources.getSystem();
        return roundFloat(dp * res.getDisplayMetrics().density);
    }
}
