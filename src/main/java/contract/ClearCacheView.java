package contract;

import java.util.List;

import cn.zenrevik.mod.cache.ICache;
import mvp.MvpView;

/**
 * The clear-cache page as its presenter drives it.
 */
public interface ClearCacheView extends MvpView {
    void showLoading();

    /** The caches found (the first one selects all) and their total size in bytes. */
    void showCacheList(List<ICache> cacheList, long totalSize);

    /** While scanning: the cache being sized and the bytes found so far. */
    void onScanProgress(String name, long size);
}
