/*
 * Sizes the app's caches and clears the selected ones. The work runs on a background pool, and
 * each view update is posted to the main thread. The loading and clearing flags are volatile and
 * stop a second scan or clear from starting while one is running. Each flag is reset only in the
 * final main-thread post of its job. A clear always ends by calling scanCaches, so the list shown
 * after a clear has fresh sizes.
 */
package presenters;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.mod.cache.CacheInfo;
import cn.zenrevik.mod.cache.ICache;
import contract.ClearCacheView;
import presenter.BasePresenter2;

/**
 * Sizes the app's caches off the main thread and clears the ones the user picked. The first entry
 * of the list stands for all of them.
 */
public class ClearCachePresenter extends BasePresenter2<ClearCacheView> {

    /**
     * Posts results back to the main looper, because the scan and clear loops run on pool threads.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean loading;
    private volatile boolean clearing;

    public boolean isLoading() {
        return loading;
    }

    public boolean isClearing() {
        return clearing;
    }

    public void scanCaches() {
        if (loading) {
            return;
        }
        // Set on the calling thread before the job starts, so a second call made at once returns
        // early.
        loading = true;
        ClearCacheView view = getView();
        if (view != null) {
            view.showLoading();
        }
        KwThreadPool.runBackground(() -> {
            List<ICache> caches = new ArrayList<>();
            long total = 0;
            // Seven caches, indexes 0 to 6. Index 6 falls to the default case in createCache.
            for (int i = 0; i < 7; i++) {
                CacheInfo cache = createCache(i);
                total += cache.getSize();
                caches.add(cache);
                final String name = cache.getName();
                // Each progress post carries the running total. With sizes 10 and 20, it posts 10
                // and then 30.
                final long size = total;
                main.post(() -> {
                    ClearCacheView v = getView();
                    if (v != null) {
                        v.onScanProgress(name, size);
                    }
                });
            }
            CacheInfo all = new CacheInfo("全部缓存");
            all.setRemovable(true);
            all.setSize(total);
            // The combined entry goes at index 0 with the full total, so the list shown has eight
            // entries.
            caches.add(0, all);
            final long sum = total;
            main.post(() -> {
                // Cleared on the main thread at the same moment the list is delivered.
                loading = false;
                ClearCacheView v = getView();
                if (v != null) {
                    v.showCacheList(caches, sum);
                }
            });
        });
    }

    /** The caches of the list, in order; each sizes itself as it is made. */
    private static CacheInfo createCache(int index) {
        // The index order here is the order the caches appear in the list. Indexes past 5 all
        // build the log cache.
        switch (index) {
            case 0:
                return new CacheInfo("试听").addFolderIds(7).includeSpaceCleanup();
            case 1:
                return new CacheInfo("已下载歌曲").addFolderIds(2);
            case 2:
                return new CacheInfo("已下载听书").addFileIds(19);
            case 3:
                return new CacheInfo("图片").includeAppData().addKeys("ARTISTPIC_CACHE", "SMALLPIC_CACHE", "MVPIC_CACHE");
            case 4:
                return new CacheInfo("歌词").addKeys("LYRICS_CACHE");
            case 5:
                return new CacheInfo("数据").addKeys("QUKU_CACHE", "AD_CACHE");
            default:
                return new CacheInfo("日志").includeXlogs();
        }
    }

    /** Clears the caches off the main thread, then sizes them all again. */
    public void clearCaches(List<ICache> caches) {
        if (clearing || caches == null || caches.isEmpty()) {
            return;
        }
        clearing = true;
        // Copies the selection, so later changes to the caller's list do not affect the background
        // loop.
        final List<ICache> selected = new ArrayList<>(caches);
        ClearCacheView view = getView();
        if (view != null) {
            view.showLoading();
        }
        KwThreadPool.runBackground(() -> {
            for (ICache cache : selected) {
                cache.clear();
            }
            main.post(() -> {
                // Cleared before the rescan. If a scan is already running, scanCaches returns
                // without starting another.
                clearing = false;
                scanCaches();
            });
        });
    }
}
