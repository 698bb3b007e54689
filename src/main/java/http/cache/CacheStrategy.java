/*
 * Per-request cache policy consulted by HttpRunnable: it supplies the cache key, says whether
 * caching applies, and receives each raw HttpResult.
 */
package http.cache;

import cn.zenrevik.base.http.HttpResult;

public interface CacheStrategy {
    String getCacheKey();
    boolean isCacheEnabled();
    void onResult(HttpResult httpResult);
}
