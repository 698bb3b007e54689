package cn.zenrevik.base.util;

import android.content.Context;

/**
 * Decides whether a search text is refused before it is searched. This build refuses none: the
 * app, its resources and the server's answers hold no list of words to refuse.
 */
public final class SearchBlocker {

    private SearchBlocker() {
    }

    public static boolean isBlocked(Context context, String text) {
        return false;
    }
}
