/*
 * Keeps in-memory groupings of the local song list: one list per artist and one per parent folder,
 * built from the list manager's LIST_LOCAL_ALL list. fullScan rebuilds every grouping on a worker
 * thread. applyIncrementalUpdate, fed by the playlist diff listener, removes and adds single songs
 * instead, and falls back to fullScan until a full scan has run. Writers change the live lists
 * while holding the lock, then publish clones through an EventBus task into the volatile snapshot
 * fields that getAllLists and getPathLists return. A broadcast receiver rescans on mount or USB
 * attach; on other storage events it stops playback under the removed path, cancels a running scan
 * and calls removeMissingMusic.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import account.PlayerManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.StorageUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.unkeep.base.bean.MusicListMem;

import prefs.PreferenceStore;

import download.DownloadStateInfo;

import app.player.event.EmptyPlaylistListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

import event.EventBus;
import event.EventKeys;

import navigation.NavManager;

import observer.ObserverIds;

import permission.PermissionHelper;

import app.fm.PlayerInfo;

import app.player.MusicCacheListener;
import app.player.PlaylistUpdateListener;
import app.player.ScanListener;

import scan.MusicScanner;

/**
 * 本地音乐扫描器，负责管理本地音乐列表及其扫描
 */
public class LocalMusicScanner {

    /** 列表锁 */
    private final java.util.concurrent.locks.Lock lock = new java.util.concurrent.locks.ReentrantLock();

    /** 艺术家列表 */
    private final ArrayList<MusicListMem> allMusicLists = new ArrayList<>();
    /** 只读副本 */
    private volatile ArrayList<MusicListMem> allListsSnapshot = allMusicLists;

    /** 按艺术家名索引的列表 */
    private final SparseArray<MusicListMem> artistLists = new SparseArray<>(500);

    /** 磁盘列表 */
    private ArrayList<MusicListMem> diskLists = new ArrayList<>();

    /** 路径列表 */
    private SparseArray<MusicListMem> pathLists = new SparseArray<>(500);

    /** 路径列表 有序 */
    private ArrayList<MusicListMem> pathListsOrdered = new ArrayList<>();
    /** 路径列表 只读副本 */
    private volatile ArrayList<MusicListMem> pathListsSnapshot = pathListsOrdered;

    /**
     * 存储设备挂载、移除及USB插拔广播接收器
     */
    private final ScanReceiver scanReceiver = new ScanReceiver();
    /**
     * Lazy holder: INSTANCE is created on the first getInstance call, and JVM class initialization
     * runs that construction once, even across threads.
     */
    private static class SingletonHolder {
        private static final LocalMusicScanner INSTANCE = new LocalMusicScanner();
    }
    public static LocalMusicScanner getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LocalMusicScanner() {
        // 私有构造函数，防止外部实例化
    }
    /** 是否已做过全量更新 */
    private volatile boolean fullScanDone = false;
    /**
     * Returns everything before the last '/'. For example, "/sdcard/Music/a.mp3" gives
     * "/sdcard/Music" and "/a.mp3" gives "". A path with no '/' comes back unchanged, so every
     * song with an empty filePath lands in one shared "" folder list.
     */
    private String getParentPath(String path) {
        if (path == null) return null;
        int separatorIndex = path.lastIndexOf('/');
        if (separatorIndex != -1) {
            return path.substring(0, separatorIndex);
        } else {
            return path;
        }
    }

    /**
     * Gives the last path segment as the display name, so "/sdcard/Music" gives "Music". The
     * exception is a non-empty path that the save path from PathUtil.getPath(2) ends with, with or
     * without a trailing '/'; that path gets a fixed name, which addToPathList checks to put the
     * folder first.
     */
    private String getFolderName(String path) {
        if (path == null) return null;
        String savePath = cn.zenrevik.base.util.PathUtil.getPath(2);
        if (savePath != null && !path.isEmpty() && (savePath.endsWith(path  + "/") || savePath.endsWith(path))) {
            return "示例下载目录";
        } else {
            int separatorIndex = path.lastIndexOf('/');
            if (separatorIndex != -1) {
                return path.substring(separatorIndex + 1, path.length());
            } else {
                return path;
            }
        }
    }

    /**
     * Adds musics under the lock only when list is a MusicListMem, and swallows any exception from
     * the add. After unlocking, it posts onMusicsAdded with the same musics whether or not
     * anything was added.
     */
    private void addMusicsToMemList(MusicList list, List musics) {
        lock.lock();
        try {
            if (list instanceof MusicListMem) {
                ((MusicListMem)list).addMusics(musics);
            }
        }catch (Exception ex){
        }finally {
            lock.unlock();
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void call() {
                    PlayerManager.getLocalMusicManager().onMusicsAdded(musics);
                }
            });

        }
    }

    /**
     * Tells each ScanListener under ObserverIds.SCAN that the groupings changed. Only the
     * incremental update's posted task calls it, after swapping the snapshots.
     */
    private void notifyListsChanged() {
        EventBus.getInstance().notifyObservers(ObserverIds.SCAN, new EventBus.EventCallback<ScanListener>() {
            @Override
            public void call() {
                ob.onScanFinished();
            }
        });
    }

    /**
     * Makes a shallow copy: the new ArrayList shares the same MusicListMem objects, so a snapshot
     * fixes which lists exist and their order, not the songs inside each list. If clone throws,
     * the error is logged and the live list itself is returned.
     */
    private ArrayList<MusicListMem> copyList(ArrayList<MusicListMem> source) {
        try {
            return (ArrayList<MusicListMem>) source.clone();
        } catch (Throwable eh) {
            Logger.e("LocalMusicScanUtils", "safeClone:" + eh.getMessage(), eh);
            return source;
        }
    }

    /**
     * Groups songs by artist, with a null or empty artist going into the "" group, keyed by
     * artist.hashCode() in artistLists. An existing list gets the song only when indexOfMusic
     * returns -1. Otherwise a new LIST_LOCAL_ARTIST list named "local.artist" is shown as the
     * artist and appended to allMusicLists. Every caller shown holds the lock.
     */
    private void addToArtistList(Music music) {
        if (music == null) return;
        String artist = "";
        if (StringUtils.isNotEmpty(music.artist)) {
            artist = music.artist;
        }
        MusicListMem list = artistLists.get(artist.hashCode());
        if (list != null) {
            if (-1 == list.indexOfMusic(music)) {
                list.addMusic(music);
            }
        } else {
            list = createMemList(ListType.LIST_LOCAL_ARTIST);
            list.setName("local.artist");
            list.setShowName(artist);
            // The cover is taken from the song that creates the list; songs added later don't
            // change it.
            list.setImageUrl(music.imageUrl);
            list.addMusic(music);
            artistLists.put(artist.hashCode(), list);
            allMusicLists.add(list);
        }
    }

    /**
     * Groups songs by the parent folder of filePath, first writing "" into a null filePath; that
     * change stays on the Music object. The key is the folder's hashCode, and the list name is
     * "path" followed by that number, which is the name findListByName must be given for
     * LIST_LOCAL_PATH.
     */
    private void addToPathList(Music music) {
        if (music == null) return;
        if (music.filePath == null) {
            music.filePath = "";
        }
        String full = getParentPath(music.filePath);
        if (full == null) {
            return;
        }
        MusicListMem list = pathLists.get(full.hashCode());
        if (list != null) {
            if (-1 == list.indexOfMusic(music)) {
                list.addMusic(music);
            }
        } else {
            list = createMemList(ListType.LIST_LOCAL_PATH);
            list.setPath(full);
            list.setName("path" + full.hashCode());
            list.setShowName(getFolderName(full));
            list.addMusic(music);
            pathLists.put(full.hashCode(), list);
            // A folder with the fixed download name goes to the front of pathListsOrdered. All
            // others are appended in the order they are first seen.
            if (list.getShowName().equals("示例下载目录")) {
                pathListsOrdered.add(0, list);
            } else {
                pathListsOrdered.add(list);
            }
        }
    }

    private MusicListMem createMemList(ListType listId) {
        return new MusicListMem(listId);
    }

    /**
     * Mirrors addToArtistList with the same "" default and hash key. It removes the song, and once
     * the list is empty it drops the list from both artistLists and allMusicLists, so no empty
     * artist list is published. A song whose artist has no list is ignored.
     */
    private void removeFromArtistList(Music music) {
        if (music == null) return;
        String artist = "";
        if (StringUtils.isNotEmpty(music.artist)) {
            artist = music.artist;
        }
        MusicListMem list = artistLists.get(artist.hashCode());
        if (list == null) return;
        else {
            list.removeMusic(music);
            if (list.isEmpty()) {
                artistLists.remove(artist.hashCode());
                allMusicLists.remove(list);
            }
        }
    }

    /**
     * Mirrors addToPathList, including writing "" into a null filePath, and drops a folder list
     * from pathLists and pathListsOrdered once its last song is removed.
     */
    private void removeFromPathList(Music music) {
        if (music == null) return;
        if (music.filePath == null) {
            music.filePath = "";
        }
        String full = getParentPath(music.filePath);
        if (full == null) {
            return;
        }
        MusicListMem list = pathLists.get(full.hashCode());
        if (list == null) return;
        else {
            list.removeMusic(music);
            if (list.isEmpty()) {
                pathLists.remove(full.hashCode());
                pathListsOrdered.remove(list);
            }
        }
    }

    /**
     * Returns the published view. While an update runs on the worker, this is the copy taken
     * before it started. It is replaced by a copy taken as the update ends, once the update's
     * posted task runs.
     */
    public final List<MusicListMem> getAllLists() {
        return allListsSnapshot;
    }

    /**
     * Returns the diskLists field directly, without the snapshot copy that getAllLists and
     * getPathLists use.
     */
    public List<MusicListMem> getDiskLists() {
        return diskLists;
    }

    /**
     * Chooses the source by type. allMusicLists holds only artist lists, so LIST_LOCAL_ARTIST
     * searches getAllLists and matches on getShowName, which is the artist. Disk and path lists
     * match on getName. Any other type leaves data null. The first match wins, and null is
     * returned when nothing matches.
     */
    public MusicList findListByName(String listName, ListType listType) {
        synchronized (this) {
            List<MusicListMem> data = null;
            switch (listType) {
                case LIST_LOCAL_ARTIST:
                    data = getAllLists();
                    break;
                case LIST_LOCAL_DISK:
                    data = getDiskLists();
                    break;
                case LIST_LOCAL_PATH:
                    data = getPathLists();
                    break;
            }
            if (data != null && listType != ListType.LIST_LOCAL_ARTIST) {
                for (MusicList list : data)
                    if (!TextUtils.isEmpty(list.getName())
                            && list.getName().equals(listName))
                        return list;
            } else if (data != null) {
                for (MusicList list : data)
                    if (!TextUtils.isEmpty(list.getShowName())
                            && list.getShowName().equals(listName))
                        return list;
            }
            return null;
        }
    }

    /**
     * Follows the same snapshot rule as getAllLists, for folder lists in pathListsOrdered order,
     * with the fixed-name download folder first.
     */
    public final List<MusicListMem> getPathLists() {
        return pathListsSnapshot;
    }

    /**
     * On SDK versions above Q, if the app is not yet the external storage manager, this opens the
     * all-files-access settings screen. It returns false only when no activity handles that
     * intent; in that case it passes a message to ToastUtil.show and stores
     * key_all_files_access_exception as true, which hasStoragePermission later returns in place of
     * a grant. In every other case it returns true.
     */
    public boolean requestAllFilesAccess(Activity act) {
        boolean exception = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    act.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    exception = false;
                    Logger.w("LocalMusicScanUtils",
                            "startActivity android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION exception:" + e.getMessage());
                    ToastUtil.show("未找到设置页面，如扫描功能有异常请联系厂商确认问题");
                    PreferenceStore.putBoolean("appconfig", "key_all_files_access_exception", true, false);
                }
            }
        }
        return exception;
    }

    /**
     * Applies a list diff to the artist and folder groupings. Until fullScanDone is set, it runs
     * fullScan instead and drops the diff. It also returns early when LIST_LOCAL_ALL is missing or
     * both arguments are null. Deletions run before insertions, and SCAN observers are notified
     * only if at least one non-empty list was given.
     */
    public void applyIncrementalUpdate(final List<Music> deleteMusic, final List<Music> insertMusic) {
        if (!fullScanDone) {
            fullScan();
            return;
        }
        MusicList musicList = PlayerManager.getListManager().getList(ListType.LIST_LOCAL_ALL.getId());
        if (musicList == null || (deleteMusic == null && insertMusic == null)) {
            DebugLog.d("LocalMusicScanUtils", "增量更新 musicList = null");
            return;
        }
        // These copies are taken under the lock so they can't catch a running worker halfway
        // through an edit. Readers keep this view while the new worker changes the live lists.
        lock.lock();
        allListsSnapshot = copyList(allMusicLists);
        pathListsSnapshot = copyList(pathListsOrdered);
        lock.unlock();
        KwThreadPool.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // The whole edit and the final copies happen under one hold of the lock, so the
                // copies match the finished state.
                lock.lock();
                boolean changed = false;
                if (deleteMusic != null && !deleteMusic.isEmpty()) {
                    DebugLog.d("LocalMusicScanUtils", "增量更新 deleteMusic: " + deleteMusic.size());
                    for (Music music : deleteMusic) {
                        removeFromArtistList(music);
                        removeFromPathList(music);
                    }
                    changed = true;
                }
                if (insertMusic != null && !insertMusic.isEmpty()) {
                    DebugLog.d("LocalMusicScanUtils", "增量更新 insertMusic: " + insertMusic.size());
                    for (Music music : insertMusic) {
                        addToArtistList(music);
                        addToPathList(music);
                    }
                    changed = true;
                }
                final ArrayList<MusicListMem> allCopy = copyList(allMusicLists);
                final ArrayList<MusicListMem> pathCopy = copyList(pathListsOrdered);
                lock.unlock();
                // Copied into a final local so the posted task can read it.
                final boolean notifyChanged = changed;
                // The snapshots are swapped inside an EventBus task rather than on the worker, so
                // readers see the new lists only once that task runs, and observers are notified
                // after the swap.
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        allListsSnapshot = allCopy;
                        pathListsSnapshot = pathCopy;
                        if (notifyChanged) {
                            notifyListsChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds both groupings from LIST_LOCAL_ALL on a worker. The songs are read from musicList
     * when the worker runs, not when fullScan is called. fullScanDone is set once the worker holds
     * the lock, so later diffs take the incremental path. Unlike applyIncrementalUpdate, it posts
     * new snapshots without notifying SCAN observers.
     */
    public void fullScan() {
        MusicList musicList = PlayerManager.getListManager().getList(ListType.LIST_LOCAL_ALL.getId());
        if (musicList == null) {
            DebugLog.d("LocalMusicScanUtils", "全量更新 musicList = null");
            return;
        }
        DebugLog.d("LocalMusicScanUtils", "全量更新 size: " + musicList.size());
        lock.lock();
        allListsSnapshot = copyList(allMusicLists);
        pathListsSnapshot = copyList(pathListsOrdered);
        lock.unlock();
        KwThreadPool.runOnWorker(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                fullScanDone = true;
                // All four containers are cleared together so the keyed maps and the ordered lists
                // stay in step.
                allMusicLists.clear();
                artistLists.clear();
                pathListsOrdered.clear();
                pathLists.clear();
                List<Music> list = musicList.getMusics();
                if (list != null) {
                    for (Music music : list) {
                        addToArtistList(music);
                        addToPathList(music);
                    }
                }
                final ArrayList<MusicListMem> allCopy = copyList(allMusicLists);
                final ArrayList<MusicListMem> pathCopy = copyList(pathListsOrdered);
                lock.unlock();
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        allListsSnapshot = allCopy;
                        pathListsSnapshot = pathCopy;
                    }
                });
            }
        });
    }

    /**
     * 是否有存储权限；未授权时返回此前记录的“无法打开全部文件访问设置”标记
     */
    public boolean hasStoragePermission() {
        boolean result = false;
        result = PreferenceStore.getBoolean("appconfig", "key_all_files_access_exception", false);
        // A grant always wins. The stored flag counts only without a grant, so on a device with no
        // all-files-access settings screen, autoScanIfAllowed still proceeds once that flag is
        // set.
        if (PermissionHelper.isGranted(KwApp.getInstance())) {
            return true;
        } else {
            Logger.i("LocalMusicScanUtils", "isPermissionGranted exception: " + result);
            return result;
        }
    }

    /**
     * Attaches the cache and playlist listeners, then registers scanReceiver twice. The first
     * filter has the USB actions and no data scheme; the second has the media actions plus the USB
     * actions, limited to the "file" scheme. Media broadcasts carry a file URI that ScanReceiver
     * reads as the path. USB broadcasts carry no data, so only the scheme-free filter matches
     * them. The returned Intent comes from the second registration.
     */
    public Intent registerScanReceiver(Activity act) {
        EventBus.getInstance().attach(EventKeys.MUSIC_CACHE, playerListener);
        EventBus.getInstance().attach(EventKeys.PLAYLIST, musicListListener);
        final IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_EJECT);
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        f.addAction(Intent.ACTION_MEDIA_REMOVED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        f.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        f.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        f.addDataScheme("file");
        final IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        act.registerReceiver(scanReceiver, usbFilter);
        return act.registerReceiver(scanReceiver, f);
    }

    /**
     * Set by scanPaths before its delayed task runs. It is cleared when the scan finishes, or when
     * the scan is skipped because one is already running.
     */
    private volatile boolean scanning = false;

    /**
     * Starts a scan of paths one second later through the scan manager, passing true and
     * StoragePathFilter.getPaths(). If a scan is already running at that moment, the request is
     * dropped. PLAYLIST_UPDATE observers get onPlaylistCleared at the start and onPlaylistPage
     * with the final result; progress pages are ignored.
     */
    public void scanPaths(final List<String> paths) {
        scanning = true;
        EventBus.getInstance().postDelayed(1000, new EventBus.Task() {
            @Override
            public void call() {
                if (PlayerManager.getScanManager().isScanning() == false) {
                    PlayerManager.getScanManager()
                            .startScan(paths, true, new MusicScanner.Callback() {
                                @Override
                                public void onScanStart() {
                                    EventBus.getInstance().notifyObservers(
                                            ObserverIds.PLAYLIST_UPDATE,
                                            new EventBus.EventCallback<PlaylistUpdateListener>() {
                                                @Override
                                                public void call() {
                                                    ob.onPlaylistCleared();
                                                }
                                            });
                                }

                                @Override
                                public void onScanProgress(boolean canceled,
                                                 int currPage, int totalPage,
                                                 ArrayList<Music> musics) {
                                }

                                @Override
                                public void onScanFinished(
                                        final boolean canceled,
                                        final int total,
                                        final int totalpage,
                                        final ArrayList<Music> musics) {
                                    DebugLog.d("LocalMusicScanUtils",
                                            "ScanListener_onScanFinished canceled " + canceled + ", total " + total);
                                    scanning = false;
                                    // Only an uncanceled scan inserts its songs, at position 0 of
                                    // "local.all". Observers still get onPlaylistPage with
                                    // canceled set either way.
                                    if (canceled == false) {
                                        PlayerManager.getListManager()
                                                .insertMusics(
                                                        "local.all",
                                                        musics, 0);
                                    }
                                    EventBus.getInstance().notifyObservers(
                                            ObserverIds.PLAYLIST_UPDATE, new EventBus.EventCallback<PlaylistUpdateListener>() {
                                                        @Override
                                                        public void call() {
                                                            ob.onPlaylistPage(canceled,total,totalpage,musics);
                                                        }
                                            });
                                }
                            }, StoragePathFilter.getPaths());
                } else {
                    scanning = false;
                }
            }
        });
    }

    public void unregisterScanReceiver(Activity act) {
        try {
            act.unregisterReceiver(scanReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        EventBus.getInstance().detach(EventKeys.MUSIC_CACHE, playerListener);
        EventBus.getInstance().detach(EventKeys.PLAYLIST, musicListListener);
    }

    /**
     * Equivalent to autoScanIfAllowed(true): permission is still checked, but an earlier auto scan
     * doesn't block another one.
     */
    public boolean autoScan() {
        return autoScanIfAllowed(true);
    }

    /**
     * Returns true only when a scan was requested. That needs hasStoragePermission, an idle scan
     * manager and, with allowRepeat false, no earlier auto scan by this instance. It then sets
     * autoScanDone, queues removeMissingMusic(null) as its own job, and scans each storage root
     * that exists and can be read.
     */
    public boolean autoScanIfAllowed(boolean allowRepeat) {
        if (!hasStoragePermission()) {
            Logger.i("LocalMusicScanUtils", "autoScan no permission");
            return false;
        }
        if (allowRepeat == false && autoScanDone) {
            Logger.i("LocalMusicScanUtils", "autoScan no repeat scan");
            return false;
        }
        if (PlayerManager.getScanManager()
                .isScanning() == false) {
            autoScanDone = true;
            // 扫描前先移除无效歌曲，再获取存储路径进行扫描
            removeMissingMusic(null);
            List<File> storages = StorageUtils.getStorageDirs();
            List<String> roots = new ArrayList<String>();
            for (File root : storages) {
                if (root.exists() && root.canRead()) {
                    roots.add(root.getAbsolutePath());
                }
            }
            scanPaths(roots);
            return true;
        }
        return false;
    }

    /**
     * Set while a removeMissingMusic job runs; a call made during that time returns without
     * queueing another job.
     */
    private boolean updatingMissing = false;

    /**
     * 移除已不存在、不可读或位于指定路径下的本地音乐
     *
     * @param path 被移除的存储路径，可为null
     */
    public void removeMissingMusic(final String path) {
        if (updatingMissing) {
            return;
        }
        KwThreadPool.runJob(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                updatingMissing = true;
                String mntPath = FileUtils.getMountPath(path);
                MusicList musicList = PlayerManager.getListManager().getList(ListType.LIST_LOCAL_ALL.getId());
                List<Music> deleteList = new ArrayList<Music>();
                int listSize = 0;
                if (musicList != null && !musicList.isEmpty() && (listSize = musicList.size()) > 0) {
                    // Each song is checked by index. An exception for one song is logged and the
                    // loop moves on; for example, with path set, a null filePath makes startsWith
                    // throw.
                    for (int i = 0; i < listSize; i++) {
                        try {
                            String mpath = musicList.getMusic(i).filePath;
                            // A song under the given path is removed without any file check, since
                            // this path is the one whose storage event triggered the removal.
                            if (!TextUtils.isEmpty(path) && mpath.startsWith(path)) {
                                deleteList.add(musicList.getMusic(i));
                            } else {
                                File f = null;
                                if (!TextUtils.isEmpty(mpath)) {
                                    f = new File(mpath);
                                }
                                // A song with an empty filePath gets no File and is always
                                // removed.
                                if (f == null || (f.exists() == false || f.canRead() == false)
                                        || FileUtils.isUnderPath(mntPath, mpath)) {
                                    deleteList.add(musicList.getMusic(i));
                                }
                            }
                        } catch (Exception e) {
                            Logger.e("LocalMusicScanUtils", " m:checkLocalMusicExist", e);
                        }
                    }
                    final int count = deleteList.size();
                    if (count > 0) {
                        Logger.i("LocalMusicScanUtils", " m:checkLocalMusicExist delete " + count);
                        // 清除丢失的音乐
                        try {
                            // The deleted songs go to the local manager's deleteMusics with false
                            // (the public deleteMusics passes true) and are removed from
                            // "list.temporary". Any exception is swallowed.
                            PlayerManager.getLocalMusicManager().deleteMusics(deleteList, false);
                            PlayerManager.getListManager().removeMusics("list.temporary", deleteList);
                        } catch (Exception ee) {}
                    }
                }
                updatingMissing = false;
            }
        });
    }

    /**
     * Deletes the songs' files and takes them out of the local lists; list is the list (of type)
     * they were deleted from, whose change reaches the artist and folder lists as an update.
     */
    public void deleteMusics(MusicList list, List<Music> musics, ListType type) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        // Copied so later changes to the caller's list don't reach the job. list and type are only
        // logged; the work is the local manager call with true.
        final List<Music> deleted = new ArrayList<>(musics);
        Logger.i("LocalMusicScanUtils", "deleteMusics " + deleted.size() + " from " + (list == null ? null : list.getName()) + " " + type);
        KwThreadPool.runJob(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                PlayerManager.getLocalMusicManager().deleteMusics(deleted, true);
            }
        });
    }

    /**
     * Wraps one song in a fixed-size list; a null song is ignored.
     */
    public void deleteMusic(MusicList list, Music music, ListType type) {
        if (music != null) {
            deleteMusics(list, Arrays.asList(music), type);
        }
    }

    /**
     * Mount and USB-attach broadcasts reset StorageUtils.storageCached and rescan only the event's
     * path. A USB attach carries no data, so scanPaths gets a one-item list holding null. Every
     * other registered action (eject, removal, unmount, bad removal, USB detach) is handled as
     * storage going away.
     */
    private class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            String path = null;
            if (intent.getData() != null) {
                path = intent.getData().getPath();
            }
            DebugLog.i("LocalMusicScanUtils", "action : " + action + ",path=" + path);
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || "android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {  // 存储挂载或USB设备插入
                StorageUtils.storageCached = false;
                Logger.i("LocalMusicScanUtils", " ScanReceiver onReceive 正在扫描新设备，请稍等... ");
                scanPaths(Arrays.asList(path));
            } else {
                // 判断是否需要退出播放界面
                PlayerInfo mp = PlayerManager.getPlayControl();
                Music curPlayMusic = mp.getCurrentMusic();
                // Playback stops, and the now-playing screen is left if it is shown, only when the
                // playing song's file lies under the event's path. A USB detach has no path, so it
                // never stops playback here.
                if (mp.getStatus() == PlayProxy.Status.PLAYING
                        && curPlayMusic != null
                        && StringUtils.isNotEmpty(curPlayMusic.filePath)
                        && StringUtils.isNotEmpty(path)
                        && curPlayMusic.filePath
                        .startsWith(path)) {
                    mp.pause();
                    mp.stop();

                    if (NavManager.isCurrentFragment(NowPlayingFragment.class)) {
                        NavManager.navigateUp();
                    }
                }
                boolean isScaning = PlayerManager.getScanManager()
                        .isScanning();
                Logger.i("LocalMusicScanUtils", " ScanReceiver onReceive 拔出U盘-isScaning：" + isScaning);
                if (isScaning) {
                    PlayerManager.getScanManager().cancelScan();
                }
                // Runs after any running scan is canceled. With a path, songs under it are
                // removed; with a null path, only songs whose files are missing or unreadable or
                // lie under mntPath are removed.
                removeMissingMusic(path);
            }
        }
    }

    /**
     * Set by autoScanIfAllowed when it starts a scan. With allowRepeat false, it blocks every
     * later auto scan for the lifetime of this instance.
     */
    private boolean autoScanDone = false;

    /**
     * Forwards diffs of the local all, artist and disk list ids to applyIncrementalUpdate; diffs
     * for any other list id are ignored.
     */
    private EmptyPlaylistListener musicListListener = new EmptyPlaylistListener() {

        @Override
        public void onListDiff(String listId, List<Music> delItems, List<Music> addItems) {
            if (ListType.LIST_LOCAL_ALL.getId().equals(listId)
                    || ListType.LIST_LOCAL_ARTIST.getId()
                    .equals(listId)
                    || ListType.LIST_LOCAL_DISK.getId()
                    .equals(listId)) {
                applyIncrementalUpdate(delItems, addItems);
            }
        }

        @Override
        public void onListName(String listId) {
            super.onListName(listId);
        }
    };

    /**
     * Only cache results are handled: status -7 goes to ChargeUtils.onChargeFailed with false, and
     * 109 goes to onLocalChargeFailed. Other statuses and the start, progress and complete
     * callbacks do nothing.
     */
    private MusicCacheListener playerListener = new MusicCacheListener() {
        @Override
        public void onCacheStart(DownloadStateInfo downloadInfo) {

        }

        @Override
        public void onCacheResult(final Music music, int status, String msg) {
            switch (status) {
                case -7:
                    ChargeUtils.onChargeFailed(music, false);
                    break;
                case 109: {
                    ChargeUtils.onLocalChargeFailed(music);
                }
                break;
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onCacheComplete(DownloadStateInfo downloadInfo) {

        }

        @Override
        public void onCacheProgress(int percent) {
        }
    };
}
