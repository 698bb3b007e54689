/*
 * Debounces network connectivity events from the event bus into a LiveData flag. The listener
 * compares each event with the confirmed state. A differing value is parked as pending and a
 * one-second update task is rescheduled on the main handler, while an event matching the confirmed
 * state cancels the pending change. When the task runs, it commits the pending value to connected
 * and posts it to the LiveData. register must be called for events to flow, and repeated calls are
 * ignored.
 */
package app.netstate;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.zenrevik.base.util.NetworkUtils;

import event.EventBus;
import event.EventKeys;

import app.player.event.EmptyStateListener;

/**
 * 网络状态监听
 */
public final class NetworkStateMonitor {
    //网络状态变化后延迟更新的时间（毫秒）
    private static final long INTERVAL_TIME = 1000;
    private static volatile boolean initialized = false;

    public static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Boolean pendingValue = null;
    /**
     * Must stay above networkState, because static fields initialize in textual order and
     * networkState reads its initial value from this one.
     */
    private static boolean connected = NetworkUtils.isNetworkAvailable();

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setPendingValue(Boolean pendingValue) {
        NetworkStateMonitor.pendingValue = pendingValue;
    }

    private static final MutableLiveData<Boolean> networkState = new MutableLiveData<>(connected);

    private static final Runnable updateTask = NetworkStateMonitor::applyPendingValue;

    public static Runnable getUpdateTask() {
        return updateTask;
    }

    private static void applyPendingValue() {
        if (pendingValue != null) {
            boolean value = pendingValue;
            // The value is posted only when it differs from the confirmed state, so observers
            // never see a repeated value.
            if (value != connected) {
                connected = value;
                networkState.postValue(value);
            }
            pendingValue = null;
        }
    }

    public LiveData<Boolean> getNetworkState() {
        return networkState;
    }

    /**
     * 保证注册只执行一次
     */
    public void register() {
        if (!initialized) {
            synchronized (NetworkStateMonitor.this) {
                if (!initialized) {
                    EventBus.getInstance().attach(EventKeys.NETWORK_STATE, networkListener);
                    initialized = true;
                }
            }
        }
    }

    private static final NetworkListener networkListener = new NetworkListener();

    private static final class NetworkListener extends EmptyStateListener {
        @Override
        public void onNetworkStateChanged(boolean connected, boolean isMobileNet) {
            // Only the connected flag is used. Example: confirmed true, then an event false and,
            // within one second, an event true. The second event matches the confirmed state,
            // clears the pending false and cancels the task, so no change is published.
            if (connected != isConnected()) {
                setPendingValue(connected);
                getMainHandler().removeCallbacks(getUpdateTask());
                getMainHandler().postDelayed(getUpdateTask(), INTERVAL_TIME);
            } else {
                setPendingValue(null);
                getMainHandler().removeCallbacks(getUpdateTask());
            }
        }
    }

    private NetworkStateMonitor() {

    }
}
