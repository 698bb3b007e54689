package cn.zenrevik.base.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Lets a tap through only when the previous accepted tap of the same kind is long enough ago. */
public final class ClickUtils {

    private static final long MIN_INTERVAL_MS = 500;
    private static final String DEFAULT_KEY = "";
    private static final Map<String, Long> LAST_CLICKS = new HashMap<>();

    private ClickUtils() {
    }

    public static synchronized boolean canClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(key);
        if (last != null && now - last < MIN_INTERVAL_MS) {
            return false;
        }
        LAST_CLICKS.put(key, now);
        return true;
    }

    public static boolean canClick() {
        return canClick(DEFAULT_KEY);
    }

    public static boolean canExecute(String key) {
        return canClick(key);
    }

    public static boolean isClickAllowed() {
        return canClick();
    }

    /** True when this tap comes too soon after the last one and is to be ignored. */
    public static boolean isFastClick() {
        return !canClick();
    }
}
