/*
 * Describes one clearable cache group for a cache-cleaning screen. Its builder-style add and
 * include methods register cache keys, folders, log files, the image cache, a space cleanup and
 * custom items, and each method adds that part's current size to a running total as it is
 * registered. clear() later deletes every registered part in a fixed order: folders, cache keys,
 * logs, image cache, space cleanup, then custom items. The checked and removable flags are only
 * stored and returned here.
 */
package cn.zenrevik.mod.cache;

import androidx.annotation.NonNull;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.MusicList;
import event.EventBus;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.H5Reporter;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.SpaceCleaner;
import cn.zenrevik.kwmusiccar.KwApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import cache.CacheManager;
import app.delegate.ModuleFacade;
import imageloader.ImageLoader;
import logging.Logger;
import message.KwMessageID;
import app.player.EqualizerListener;
import account.PlayerManager;
import app.services.Services;

public class CacheInfo implements ICache {
    private final String cacheName;
    /**
     * Sum of the sizes measured when each part was added, so later changes on disk show only if
     * setSize overwrites it; clear() leaves it unchanged.
     */
    private long size;
    private boolean checked;
    private boolean removable;

    private List<String> keys;
    /**
     * Holds both the PathUtil directories from addFolderIds and the H5Reporter paths from
     * addFileIds, and clear() passes every entry to ModuleFacade.impl.delete.
     */
    private List<String> folderNames;
    private boolean clearXlogs;
    private List<CacheItem> items;
    private boolean clearAppData;
    private boolean clearSpace;

    public CacheInfo(String name) {
        cacheName = name;
    }

    /**
     * A custom cache part whose size() is added to the total once, at addItem time, and whose
     * clear() runs last in CacheInfo.clear().
     */
    public interface CacheItem {
        int size();

        void clear();
    }

    /**
     * The lists are created lazily, so a CacheInfo with no keys keeps keys null and clear() skips
     * that step; a key added twice is counted and cleared twice.
     */
    public CacheInfo addKeys(String... keys) {
        if (this.keys == null) {
            this.keys = new ArrayList<>();
        }
        for (String s : keys) {
            this.size += CacheManager.getInstance().getSize(s);
            this.keys.add(s);
        }
        return this;
    }

    public CacheInfo addFolderIds(int... ids) {
        if (null == folderNames) {
            folderNames = new ArrayList<>();
        }
        for (int id : ids) {
            String folder = PathUtil.getDir(id);
            size += FileUtils.getFolderSize(folder);
            folderNames.add(folder);
        }
        return this;
    }

    /**
     * Resolves each id through H5Reporter instead of PathUtil.getDir but stores the result in the
     * same folderNames list, so clear() deletes both kinds alike.
     */
    public CacheInfo addFileIds(int... ids) {
        if (null == folderNames) {
            folderNames = new ArrayList<>();
        }
        for (int id : ids) {
            String folder = H5Reporter.getPath(id);
            size += FileUtils.getFolderSize(folder);
            folderNames.add(folder);
        }
        return this;
    }


    /**
     * Counts the .xlog files under PathUtil ids 29 and 30; clear() removes the logs with
     * PathUtil.deleteLogs().
     */
    public CacheInfo includeXlogs() {
        clearXlogs = true;
        size += PathUtil.getFilesSize(29, ".xlog");
        size += PathUtil.getFilesSize(30, ".xlog");
        return this;
    }

    public CacheInfo addItem(@NonNull CacheItem item) {
        if (null == items) {
            items = new ArrayList<>();
        }
        size += item.size();
        items.add(item);
        return this;
    }

    public CacheInfo includeAppData() {
        clearAppData = true;
        size += ImageLoader.getCacheSize(KwApp.getInstance());
        return this;
    }

    /**
     * Adds nothing to size, so a group with only this part reports 0 yet still runs
     * SpaceCleaner.clean() on clear().
     */
    public CacheInfo includeSpaceCleanup() {
        clearSpace = true;
        return this;
    }


    @Override
    public String getName() {
        return cacheName;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public ICache setSize(long size) {
        this.size = size;
        return this;
    }

    @Override
    public boolean isRemovable() {
        return removable;
    }

    public ICache setRemovable(boolean removable) {
        this.removable = removable;
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Each step runs only for parts registered through the builder methods; a null list or a false
     * flag skips its step.
     */
    @Override
    public void clear() {
        if (null != folderNames) {
            for (String folderName : folderNames) {
                // clearing the download folder also empties the finished-download list
                if (Objects.equals(PathUtil.getDir(2), folderName)) {
                    // With no finished-download list nothing is removed, but the folder is still
                    // deleted below.
                    MusicList list = PlayerManager.getListMgr().getList("download.finish");
                    if (list != null) {
                        PlayerManager.getListMgr().removeMusics("download.finish", list.getMusics());
                    }
                }
                // For the folder matching H5Reporter path 19, engine tasks of type 1 are deleted
                // before the folder itself.
                if (Objects.equals(H5Reporter.getPath(19), folderName)) {
                    Services.getEngine().deleteTasksByType(1);
                }
                ModuleFacade.impl.delete(folderName);
            }
        }
        if (null != keys) {
            for (String key : keys) {
                // Clears the key through CacheManager, handing it the same delete method that is
                // used for folders.
                CacheManager.getInstance().clear(key, ModuleFacade.impl::delete);
                // Only this key also posts MSG_CLEAR_CACHE on the event bus, logging before the
                // post, and the callback passes 0 to onCacheCleared.
                if ("ARTISTPIC_CACHE".equals(key)) {
                    Logger.log("CacheInfo", "KwMessageID.MSG_CLEAR_CACHE");
                    EventBus.getInstance().post(KwMessageID.MSG_CLEAR_CACHE, new EventBus.EventCallback<EqualizerListener>() {
                        @Override
                        public void call() {
                            ob.onCacheCleared(0);
                        }
                    });
                }
            }
        }

        if (clearXlogs) {
            PathUtil.deleteLogs();
        }
        if (clearAppData) {
            ImageLoader.clearCache(App.getApplication());
        }


        if (clearSpace) {
            SpaceCleaner.clean();
        }

        if (null != items) {
            for (CacheItem item : items) {
                item.clear();
            }
        }

    }


}
