package account;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.player.MusicCacheListener;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.QualityFactory;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;
import cn.zenrevik.unkeep.service.downloader.CacheDownloader;
import download.DownloadStateInfo;
import event.EventBus;
import event.EventKeys;
import lists.MusicListStore;

/**
 * The user's song downloads: each runs on the song downloader (CacheDownloader) one after another;
 * a finished song joins the "download.finish" list. The running and waiting downloads are kept in
 * memory, in order, and the MusicCacheListeners (EventKeys.DOWNLOAD) hear of their start, progress
 * and end. Calls run on the main thread; the downloader reports on its own (a handler would post its
 * success report after the task is reset, which drops it), and the end is handed to the main thread.
 */
public final class DownloadManager {
    private static final String FINISHED = ListType.LIST_DOWNLOAD_FINISHED.getListName();
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DownloadStateInfo> tasks = new ArrayList<>();
    /** The downloader's id of each task's running download, and its quality, by the task's index. */
    private final List<Integer> taskIds = new ArrayList<>();
    private final List<MusicQuality> qualities = new ArrayList<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public boolean isDownloaded(Music music) {
        MusicList list = MusicListStore.getInstance().getList(FINISHED);
        return music != null && list != null && list.indexOf(music) >= 0;
    }

    /** The downloaded songs. */
    public List<Music> getMusics() {
        MusicList list = MusicListStore.getInstance().getList(FINISHED);
        return list == null ? new ArrayList<Music>() : list.getMusics();
    }

    /** The downloads not finished yet, in order. */
    public List<DownloadStateInfo> getDownloadingTasks() {
        return new ArrayList<>(tasks);
    }

    public void downloadMusics(List<Music> musics) {
        if (musics != null) {
            for (Music music : musics) {
                download(music);
            }
        }
    }

    /** Downloads the song in the quality the user plays in. */
    public void download(Music music) {
        download(music, QualityFactory.getUseQuality());
    }

    /** Queues the song, unless it is downloaded or queued already. */
    public void download(Music music, MusicQuality quality) {
        if (music == null || isDownloaded(music) || find(music) != null) {
            return;
        }
        DownloadStateInfo info = new DownloadStateInfo();
        info.music = music;
        tasks.add(info);
        taskIds.add(0);
        qualities.add(quality);
        start(info);
    }

    /** Starts a paused or failed download again. */
    public void startTask(DownloadStateInfo info, boolean byUser) {
        int index = tasks.indexOf(info);
        if (index >= 0 && (info.state == DownloadState.Paused || info.state == DownloadState.Failed)) {
            start(info);
        }
    }

    public void pauseTask(DownloadStateInfo info) {
        int index = tasks.indexOf(info);
        if (index >= 0 && info.state != DownloadState.Paused) {
            CacheDownloader.cancel(taskIds.get(index));
            info.state = DownloadState.Paused;
            notifyStart(info);
        }
    }

    /** Stops and drops the download; false when it is not a current download. */
    public boolean deleteTask(DownloadStateInfo info) {
        int index = tasks.indexOf(info);
        if (index < 0) {
            return false;
        }
        CacheDownloader.cancel(taskIds.get(index));
        remove(index);
        return true;
    }

    private void remove(int index) {
        tasks.remove(index);
        taskIds.remove(index);
        qualities.remove(index);
    }

    private DownloadStateInfo find(Music music) {
        for (DownloadStateInfo info : tasks) {
            if (music.equals(info.music)) {
                return info;
            }
        }
        return null;
    }

    private void start(final DownloadStateInfo info) {
        info.state = DownloadState.Waiting;
        info.progress = 0;
        MusicQuality quality = qualities.get(tasks.indexOf(info));
        int id = CacheDownloader.getDownloader(DownloadProxy.DownGroup.MUSIC).startDownload(info.music,
                DownloadProxy.DownType.SONG, quality, new AIDLDownloadDelegate.Stub() {
                    @Override
                    public void DownloadDelegate_Start(int taskid, int source, String srcUrl, String desPath,
                                                       int downloadType, int windSlop, int sslop, int nPBDataSrc,
                                                       long start, long end) {
                        info.state = DownloadState.Downloading;
                        notifyStart(info);
                    }

                    @Override
                    public void DownloadDelegate_Progress(int taskid, int source, final int percent, int kbps,
                                                          float speed) {
                        info.progress = percent / 100f;
                        EventBus.getInstance().post(EventKeys.DOWNLOAD, new EventBus.EventCallback<MusicCacheListener>() {
                            @Override
                            public void call() {
                                ob.onCacheProgress(percent);
                            }
                        });
                    }

                    @Override
                    public void DownloadDelegate_Finish(int taskid, int source, int err, String desPath,
                                                        int bitrateType, ErrorExtraInfo extra) {
                        main.post(() -> onFinish(info, err, desPath));
                    }

                    @Override
                    public void DownloadDelegate_NotifyResult(int result, ErrorExtraInfo extra) {
                    }

                    @Override
                    public void AntiStealing_InvalidSid(int oldSid, int newSid) {
                    }
                }, null);
        int index = tasks.indexOf(info);
        if (index >= 0) {
            taskIds.set(index, id);
        }
    }

    private void onFinish(final DownloadStateInfo info, int err, String path) {
        int index = tasks.indexOf(info);
        if (index < 0) {
            return;
        }
        if (err == 0) {
            info.state = DownloadState.Finished;
            info.progress = 1;
            info.music.filePath = path;
            remove(index);
            MusicListStore.getInstance().insertMusic(FINISHED, info.music, 0);
        } else {
            info.state = DownloadState.Failed;
        }
        EventBus.getInstance().post(EventKeys.DOWNLOAD, new EventBus.EventCallback<MusicCacheListener>() {
            @Override
            public void call() {
                ob.onCacheComplete(info);
            }
        });
    }

    private void notifyStart(final DownloadStateInfo info) {
        EventBus.getInstance().post(EventKeys.DOWNLOAD, new EventBus.EventCallback<MusicCacheListener>() {
            @Override
            public void call() {
                ob.onCacheStart(info);
            }
        });
    }
}
