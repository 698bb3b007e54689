package cn.zenrevik.base.util;

import cache.CacheConfig;
import cache.CacheManager;
import requestparams.RequestSpec;

/** The network and cache helpers of the request tasks (BaseNetworkTask). */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isNetworkEnabled() {
        return NetworkUtils.isNetworkAvailable();
    }

    /** A request's cache key is the address it is sent to; null for no request. */
    public static String getCacheKey(RequestSpec request) {
        return request == null ? null : UrlManagerUtils.buildUrl(request);
    }

    /** Stores a response under the default cache category and lifetime, as the tasks read it back. */
    public static void saveCache(String key, byte[] data) {
        if (key == null || data == null) {
            return;
        }
        CacheConfig config = CacheConfig.DEFAULT;
        CacheManager.getInstance().write(config.getCategory(), config.getLifetime(), config.getLifetimeUnit(), key, new String(data));
    }
}
