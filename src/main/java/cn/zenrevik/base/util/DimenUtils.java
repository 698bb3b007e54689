/*
 * Dimension resources are read in pixels. Only the forms that take a default check for a null
 * context and catch a missing resource; the forms without one let a null context or a missing id
 * throw. dpToPx scales with the given context's display metrics, not the system resources that
 * DensityUtil uses.
 */
package cn.zenrevik.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Reads dimension resources. The forms that take a default return it when there is no context or
 * no such resource.
 */
public class DimenUtils {

    /**
     * Returns the float pixel value unrounded, for drawing code that needs fractions. Only
     * Resources.NotFoundException is caught; any other failure still propagates.
     */
    public static float getDimension(Context context, int resId, float def) {
        if (context == null) {
            return def;
        }
        try {
            return context.getResources().getDimension(resId);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    /** The dimension in whole pixels, as for a size: rounded, and at least 1 when not zero. */
    public static int getDimensionPixelSize(Context context, int resId, int def) {
        if (context == null) {
            return def;
        }
        try {
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    /**
     * With no default, a null context throws NullPointerException and a missing id throws
     * Resources.NotFoundException.
     */
    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    /**
     * Aliases that take def go to the defaulted form, and those without it go to the throwing
     * form. Keep that pairing when adding another alias.
     */
    public static int getDimen(Context context, int resId, int def) {
        return getDimensionPixelSize(context, resId, def);
    }

    public static int getDimen(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getPixelSize(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getPixelSize(Context context, int resId, int def) {
        return getDimensionPixelSize(context, resId, def);
    }

    public static int getDimenPx(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenSize(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenPixelSize(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenPixel(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    /**
     * At density 1.5, 10dp gives 15.0 and returns 15, while 10.3dp gives 15.45 and also rounds to
     * 15.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
