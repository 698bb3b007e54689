package page;

/**
 * The default handling of PageCallback's events, which screens call when they keep it: a page
 * event needs nothing beyond what the screen itself does.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    public static void attach(PageCallback page) {
    }

    public static void bindStatistics(PageCallback page) {
    }

    public static void dispatchPageEvent(PageCallback page) {
    }

    public static void handleCallback(PageCallback page) {
    }

    public static void handleNoNetwork(PageCallback page) {
    }

    public static void handlePageAction(PageCallback page) {
    }

    public static void handlePageCommand(PageCallback page) {
    }

    public static void handlePageEvent(PageCallback page) {
    }

    public static void notifyPageLoaded(PageCallback page) {
    }

    public static void notifyPageVisible(PageCallback page) {
    }

    public static void onLoginChanged(PageCallback page) {
    }

    public static void onPageSelected(PageCallback page) {
    }

    public static void onPageShown(PageCallback page) {
    }

    public static void performPageCallback(PageCallback page) {
    }

    public static void recycle(PageCallback page) {
    }

    public static void recyclePage(PageCallback page) {
    }

    public static void registerListeners(PageCallback page) {
    }

    public static void report(PageCallback page) {
    }

    public static void retryNetwork(PageCallback page) {
    }

    public static void show(PageCallback page) {
    }

    public static void showLoading(PageCallback page) {
    }
}
