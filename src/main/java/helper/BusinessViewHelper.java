package helper;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the VIP promotion banner of the account pages, which the billing service fills:
 * no such service is reached here, so the banner's layout stays hidden.
 */
public class BusinessViewHelper {

    public static void show(Fragment page, View layout, int type, boolean night, Object sourceType) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public static void bind(Fragment page, View layout, int type, boolean night, Object sourceType) {
        show(page, layout, type, night, sourceType);
    }

    public static void reset() {
    }

    public static void updateSkin(boolean night, View layout) {
    }
}
