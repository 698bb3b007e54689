package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.Consumer;

import cn.zenrevik.kwmusiccar.ui.WebPayActivity;

/**
 * Opens the app's web page activity.
 */
public final class WebJumpUtils {
    private WebJumpUtils() {
    }

    /**
     * extras puts the page's URL, title and flags on the intent before it starts.
     */
    public static void startWebActivity(Activity activity, Consumer<Intent> extras) {
        Intent intent = new Intent(activity, WebPayActivity.class);
        extras.accept(intent);
        activity.startActivity(intent);
    }
}
