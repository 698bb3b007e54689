package page;

/**
 * Page events a screen may take. Each does nothing unless the screen overrides it; screens that
 * override one only to keep the default hand it to FragmentHelper.
 */
public interface PageCallback {

    default void registerListeners() {
    }

    default void onPageAction() {
    }

    default void handlePageCommand() {
    }

    default void onPageRecycle() {
    }

    default void handlePageEvent() {
    }

    default void onSetupStatistics() {
    }

    default void onPageSelected() {
    }

    default void onPageAttach() {
    }

    default void onLoginChanged() {
    }

    default void reportPage() {
    }

    default void onNetworkRetry() {
    }

    default void onPageShown() {
    }

    default void performPageCallback() {
    }

    default void initPage() {
    }

    default void attachHelper() {
    }

    default void onCallback() {
    }

    default void onPageLoaded() {
    }

    default void onPageVisible() {
    }

    default void onNoNetwork() {
    }

    default void onPageEvent() {
    }

    default void onPageShow() {
    }

    default void onLoadStart() {
    }

    default void onPageHidden() {
    }

    default void onPageUnselected() {
    }

    default void onPageStop() {
    }

    default void onHide() {
    }
}
