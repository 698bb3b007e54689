package mvp;

/**
 * A screen that a presenter loads. While a request runs the screen shows loading; a failed or
 * empty load arrives as a state: 3 empty, 2 no network, 6 logged out, anything else a server
 * error. A screen overrides the callbacks it shows, the rest do nothing.
 */
public interface BaseView extends MvpView {

    default void showLoading() {
    }

    default void onLoadStateChanged(int state) {
    }

    default void showContent() {
    }

    default void showTotal(int total) {
    }

    default void onEmptyView() {
    }

    default void showFailed(int errorCode) {
    }

    default void onScrollPosition(int dx) {
    }

    default void onResumeHook() {
    }
}
