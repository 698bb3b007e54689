package cn.zenrevik.base.util;

import android.net.Uri;

import navigation.NavManager;

/** Opens the app page that a link from a web page names, through the navigation graph's deep links. */
public final class SchemeUtils {

    private SchemeUtils() {
    }

    public static void open(Uri uri) {
        if (uri != null) {
            NavManager.navigateToUri(uri);
        }
    }
}
