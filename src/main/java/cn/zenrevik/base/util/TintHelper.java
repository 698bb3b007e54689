package cn.zenrevik.base.util;

import android.graphics.drawable.Drawable;

/** Colours a drawable (e.g. a loading animation) for the current skin. */
public final class TintHelper {

    private static final TintHelper INSTANCE = new TintHelper();

    private TintHelper() {
    }

    public static TintHelper getInstance() {
        return INSTANCE;
    }

    public void applyTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setTint(color);
        }
    }
}
