/*
 * Null-tolerant helpers: three set a view's visibility and do nothing for a null view, and one
 * tells whether a bitmap can be drawn.
 */
package viewkit;

import android.graphics.Bitmap;
import android.view.View;

public final class VisibilityUtils {

    private VisibilityUtils() {
    }

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void visible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void invisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /** True for a bitmap that cannot be drawn: null, recycled or empty. */
    public static boolean isInvalid(Bitmap bitmap) {
        // The null test comes first, so the later calls never run on null.
        return bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0;
    }
}
