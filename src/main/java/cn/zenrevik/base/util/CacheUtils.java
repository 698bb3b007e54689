package cn.zenrevik.base.util;

import cache.CacheManager;
import player.model.BaseCgiParam;
import prefs.PreferenceStore;

/**
 * Settings and keys of the response cache.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    /** Whether requests may answer from the response cache ("appconfig"/"http_cache_enabled", on by default). */
    public static boolean isCacheEnabled() {
        return PreferenceStore.getBoolean("appconfig", "http_cache_enabled", true);
    }

    /** A request's responses are cached under its unsigned url, which stays the same between calls. */
    public static String buildCacheKey(BaseCgiParam request) {
        return request == null ? null : UrlManagerUtils.buildUrl(request);
    }

    /** Drops every cached response and counter. */
    public static void clearAll() {
        CacheManager.getInstance().clearAll();
    }
}
