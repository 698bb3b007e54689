/*
 * Builds short-duration toasts; makeText returns the Toast unshown, so the caller still calls
 * show().
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.widget.Toast;

public final class KwToast {

    private KwToast() {
    }

    /** A short toast with the text. */
    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
