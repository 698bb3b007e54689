/*
 * Keeps one ComponentCallbacks registered on the app context exactly while the listener list is
 * non-empty: the first register adds it and the unregister that empties the list removes it. On
 * each configuration change, every listener receives the same CoverAlignParams object, built from
 * the current display metrics.
 */
package screen;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.CoverAlignParams;
import pref.AppContextHolder;

/**
 * Tells the registered listeners the window's new size after each configuration change, while
 * any is registered.
 */
public class WindowSizeManager {

    /**
     * Copy-on-write, so onConfigurationChanged can iterate the list while register or unregister
     * change it.
     */
    private static final List<WindowSizeListener> listeners = new CopyOnWriteArrayList<>();

    private static final ComponentCallbacks callbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {
            // The size is read from the app context's display metrics at the time of the call, not
            // from the configuration passed in.
            DisplayMetrics metrics = AppContextHolder.getContext().getResources().getDisplayMetrics();
            CoverAlignParams params = new CoverAlignParams();
            params.setScreenWidth(metrics.widthPixels);
            params.setScreenHeight(metrics.heightPixels);
            for (WindowSizeListener listener : listeners) {
                listener.onWindowChanged(params);
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public static synchronized void register(WindowSizeListener listener) {
        // Duplicates are ignored, so a listener is told once per change and a single unregister
        // removes it.
        if (listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            context().registerComponentCallbacks(callbacks);
        }
        listeners.add(listener);
    }

    public static synchronized void unregister(WindowSizeListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context().unregisterComponentCallbacks(callbacks);
        }
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }
}
