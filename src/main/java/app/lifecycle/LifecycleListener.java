package app.lifecycle;

/**
 * App lifecycle and network callbacks, delivered through the EventBus's app observer key.
 * EmptyStateListener implements the first group; the rest default to doing nothing, so a listener
 * overrides only what it handles.
 */
public interface LifecycleListener {
    void onNetworkChanged();

    void onBackgroundChanged();

    void updateViewDelay(boolean isForeground);

    void updateCurTabDelay(boolean immediately, boolean force);

    void XMsetModeMusic();

    void onScreenOn();

    default void onInitFinished() {
    }

    default void onLowMemory() {
    }

    default void onAppExit() {
    }

    default void onExit() {
    }

    default void onAppStateChanged(boolean isOpen, boolean isFirstUse) {
    }

    default void onNetworkStateChanged(boolean connected, boolean isMobileNet) {
    }

    default void onNetworkChanged(boolean isMobileConnected, boolean isWifiConnected) {
    }

    default void onStateChanged(boolean connected, boolean first) {
    }
}
