package cn.zenrevik.base.util;

import android.net.Uri;

/** Hands a link that a dialog's web content follows to the page it names (see SchemeUtils). */
public final class UriUtils {

    private UriUtils() {
    }

    public static void dispatch(Uri uri) {
        SchemeUtils.open(uri);
    }
}
