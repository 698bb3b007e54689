package tracking;

import android.util.Log;

/**
 * Page exposure statistics: each screen reports its page type when it is shown. The tracker keeps
 * the current and previous page and logs every change of page with the reporting version.
 */
public final class PageTracker {
    private static final String TAG = "PageTracker";

    private static String version = "";
    private static String currentPage;
    private static String previousPage;

    private PageTracker() {
    }

    public static void setVersion(String v) {
        version = v == null ? "" : v;
    }

    /** Records that page is now shown. */
    public static synchronized void track(String page) {
        if (page == null || page.equals(currentPage)) {
            return;
        }
        previousPage = currentPage;
        currentPage = page;
        Log.i(TAG, "page " + page + " from " + previousPage + " v" + version);
    }

    public static void trackPage(String page) {
        track(page);
    }

    public static void onPageShow(String page) {
        track(page);
    }

    public static void onPageShown(String page) {
        track(page);
    }

    public static void onPageEnter(String page) {
        track(page);
    }

    public static void markPage(String page) {
        track(page);
    }

    public static void reportPage(String page) {
        track(page);
    }

    public static void setCurrentPage(String page) {
        track(page);
    }

    public static synchronized String getCurrentPage() {
        return currentPage;
    }

    public static synchronized String getPreviousPage() {
        return previousPage;
    }
}
