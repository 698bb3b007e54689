package check;

import android.webkit.CookieManager;

/**
 * Whether the pages that log in or pay in a web view can open: the system web view must be
 * usable.
 */
public final class AppLoginChecker {

    private AppLoginChecker() {
    }

    public static boolean isWebViewAvailable() {
        try {
            return CookieManager.getInstance() != null;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isAllowed() {
        return isWebViewAvailable();
    }
}
