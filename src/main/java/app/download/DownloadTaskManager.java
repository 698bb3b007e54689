/*
 * Keeps a store-backed download queue for book chapters and runs at most one chapter download at a
 * time through CacheDownloader. Tasks live in two maps keyed by chapter id, pending and finished.
 * init fills the maps from the store and must run before other calls, because it creates the
 * store. New tasks pass a charge check and are then inserted into the store and queued as Waiting,
 * and startNextTask starts a Waiting task when downloadingCount is zero. Download callbacks are
 * matched to currentTask by downloadId, and state changes are written back to the store and
 * announced to DownloadEventListener observers through the message bus.
 */
package app.download;

import app.cache.AudioCacheFiles;
import app.charge.ChapterChargeTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.ChargeUtil;
import config.ConfigManager;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.changtingkit.core.play.download.DownloadType;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.changtingkit.service.PlayDelegate;
import cn.zenrevik.mod.download.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.unkeep.service.downloader.CacheDownloader;
import app.player.event.EmptyStateListener;
import listener.DownloadEventListener;
import logging.Logger;
import app.message.MessageBus;
import event.EventBus;
import event.EventKeys;
import app.message.MessageType;
import prefs.PreferenceStore;
import app.lanvotec.DownloadStore;
import app.lanvotec.LocalDownloadStore;
import task.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the controller and as the delegate handed to CacheDownloader, so start, progress
 * and finish callbacks arrive here and are filtered against currentTask.
 */
public class DownloadTaskManager extends DownloadDelegate implements DownloadController {
    /**
     * Created in init; every persistence call and getBooks depend on it, so init must run first.
     */
    private DownloadStore store;

    /**
     * Completed tasks keyed by chapter id, filled by loadTasks and by successful finishes.
     */
    private Map<Long, DownloadTask> finishedTasks = new HashMap<>();
    /**
     * Unfinished tasks keyed by chapter id, in any state from Waiting to Failed; a HashMap, so
     * iteration order is unspecified.
     */
    private Map<Long, DownloadTask> pendingTasks = new HashMap<>();
    /**
     * Number of active downloads; startNextTask and startInnerTask refuse to start while it is 1
     * or more, so only one runs at a time. Changed under downloadLock.
     */
    private int downloadingCount = 0;

    /**
     * The task whose downloadId the delegate callbacks are compared with; set in startInnerTask
     * and cleared on finish or stop.
     */
    private DownloadTask currentTask = null;
    /**
     * Cleared whenever a start is triggered with the reset or user flag.
     */
    private boolean autoStartPaused = false;
    private final Object downloadLock = new Object();


    /**
     * Registered for network events in init: a true first flag resumes all pending tasks without
     * the user flag, and a false one pauses them all.
     */
    private EmptyStateListener networkListener = new EmptyStateListener() {
        @Override
        public void onStateChanged(boolean isEmpty, boolean isEmpty2) {
            boolean w = isEmpty;
            if (w) {
                startAllTasks(false);
            } else {
                pauseAllTasks();
            }
        }
    };

    /**
     * True when the chapter id is in either map; getChapterOfTask uses this to decide whether to
     * query the store.
     */
    private boolean isQueued(DownloadTask task) {
        //在下载队列或已完成的中
        boolean queued = pendingTasks.containsKey(task.chapterId) || finishedTasks.containsKey(task.chapterId);
        if (queued) {
            return true;
        }

        return false;
    }

    private boolean isFinished(long chapterId) {
        boolean isFinished = finishedTasks.containsKey(chapterId);
        if (isFinished) {
            return true;
        }
        return false;
    }

    private boolean isDownloaded(long chapterId) {
        return finishedTasks.containsKey(chapterId);
    }

    /**
     * Persists first and queues only when the store returns a positive row id, so a failed insert
     * leaves memory and the add counter untouched. Once queued, startNextTask may start this task
     * at once if nothing is downloading.
     */
    private void addDownloadTask(BookBean book, ChapterBean chapter) {
        DownloadTask task = createWaitingTask(book, chapter);
        long dbId = store.insertTask(book, chapter, task); // insert task in db
        if (dbId > 0) {
            task.dbId = dbId;
            pendingTasks.put(task.chapterId, task);
            startNextTask();
            increaseDownloadAddCount(1);
        }
    }

    private DownloadTask createWaitingTask(BookBean book, ChapterBean chapter) {
        return createTask(book, chapter, DownloadState.Waiting);
    }

    /**
     * Copies ids, timestamp and link info from the chapter so startInnerTask can build its request
     * without the chapter; progress starts at zero.
     */
    private DownloadTask createTask(BookBean book, ChapterBean chapter, DownloadState state) {
        DownloadTask task = new DownloadTask();
        task.bookId = book.mBookId;
        task.chapterId = chapter.mRid;
        task.state = state;
        task.progress = 0.0f;
        task.downloadType = DownloadType.Download;
        task.timestamp = chapter.mTimestamp;
        task.downLinkInfo = chapter.mDownLinkInfo;
        task.playLinkInfo = chapter.mPlayLinkInfo;
        return task;
    }


    /**
     * Progress is the fraction of bytes received, e.g. 250 of 1000 gives 0.25; a zero total keeps
     * the previous value and avoids dividing by zero. Callbacks for other download ids are
     * ignored.
     */
    @Override
    public void DownloadDelegate_Progress(int downloadId, int downloadState, int totalLength, int currentLength, float currentSpeed) {
        Logger.d("CTDownloadMgr", "downloadDelegate_Progress curTask " + downloadId + " totalLen: " + totalLength + ", current: " + currentLength);
        if (currentTask != null && currentTask.downloadId == downloadId) {
            if (totalLength != 0) {
                currentTask.progress = (currentLength * 1.0f) / totalLength;
            }
            notifyProgressChanged(currentTask);
        }
    }

    /**
     * Decrements the counter first so the startNextTask call at the end can start another task. On
     * success the task moves from pending to finished with progress 1. On failure it stays pending
     * as Failed, which startNextTask skips because it only starts Waiting tasks.
     */
    @Override
    public void onDownloadFinish(int downloadId, int downloadState, ErrorCode reason, String savePath, int filelength, ErrorExtraInfo errorInfo) {
        Logger.d("CTDownloadMgr", "DownloadDelegate_Finish curTask " + downloadId + " savePath: " + savePath);
        if (currentTask != null && currentTask.downloadId == downloadId) {
            decreaseDownloadingCount();
            currentTask.savePath = savePath;
            // Throttled, so it may be skipped; the notifyTaskUpdated call below always persists
            // the final state.
            notifyProgressChanged(currentTask);
            if (reason == ErrorCode.SUCCESS) {
                currentTask.state = DownloadState.Finished;
                currentTask.progress = 1.0f;
                finishedTasks.put(currentTask.chapterId, currentTask);
                pendingTasks.remove(currentTask.chapterId);
            } else {
                currentTask.state = DownloadState.Failed;
            }
            currentTask.errorCode = reason;
            this.notifyTaskUpdated(currentTask);
            // Cleared so later callbacks carrying this id no longer match.
            currentTask = null;
            startNextTask();
        }
    }

    /**
     * Records the save path and total length reported at start, then persists and announces them.
     */
    @Override
    public void onDownloadStart(int id, int fileType, String cacheFile, String saveFilePath, int totalLength, int ifNativeData, int sampleRate, DataSrc dataSrc, long local, long bitrate) {
        Logger.d("CTDownloadMgr", "DownloadDelegate_Start tempPath: " + saveFilePath);
        if (currentTask != null && currentTask.downloadId == id) {
            currentTask.savePath = saveFilePath;
            currentTask.totalLength = totalLength;
            notifyProgressChanged(currentTask);
            notifyTaskUpdated(currentTask);
        }
    }

    /**
     * Pending takes precedence over finished for the same chapter id.
     */
    @Override
    public DownloadTask getTask(long chapterId) {
        DownloadTask task = pendingTasks.get(chapterId);
        if (task != null)
            return task;

        return finishedTasks.get(chapterId);
    }

    /**
     * A pending task is stopped first if it is the active download, and then the next Waiting task
     * is started. The store row is deleted even when neither map held the task, but the file
     * deletion and the deleted notification follow only when one did. Returns whether any map held
     * it; a null task returns false.
     */
    @Override
    public final boolean deleteTask(final DownloadTask task) {
        Logger.i("CTDownloadMgr", "下载：deleteTask");
        if (task == null) {
            Logger.w("CTDownloadMgr", "[deleteTask] task is null");
            return false;
        }

        boolean ok = false;
        long chapterId = task.chapterId;
        if (finishedTasks.containsKey(chapterId)) {
            finishedTasks.remove(chapterId);
            ok = true;
        }
        if (pendingTasks.containsKey(chapterId)) {
            stopInnerTask(task);
            pendingTasks.remove(chapterId);
            ok = true;
            startNextTask();
        }
        store.deleteTask(task.chapterId);
        if (ok) {
            // 删除文件
            FileUtils.deleteFile(task.savePath);
            MessageBus.getInstance().registerTypedObserver(MessageType.UPDATE, new MessageBus.TypedObserver<DownloadEventListener>() {
                @Override
                public void call() {
                    ob.notifyTaskDeleted(task);
                }
            });
        }

        return ok;
    }

    /**
     * An audio file already at the save path marks the task Finished with no charge check.
     * Otherwise network failure and payment errors are reported through notifyDownloadResult.
     * Resume refreshes the link info from the first returned chapter, sets the task Waiting and
     * tries to start the next task.
     */
    @Override
    public final void startTaskWithVipCheck(final DownloadTask task, boolean resetAutoStart, final BookBean book, final ChapterBean chapter) {
        Logger.i("CTDownloadMgr", "下载：startTask");
        if (resetAutoStart) {
            autoStartPaused = false;
        }
        if (FileUtils.fileExists(task.savePath) && AudioCacheFiles.isAudioFile(task.savePath)) {
            task.state = DownloadState.Finished;
            this.notifyTaskUpdated(task);
            return;
        }
        //下载音频
        ChargeUtil.checkCharge(new ChapterChargeTask(book, chapter) {
            @Override
            public void batchDown(List<ChapterBean> list) {
                Logger.d("CTDownloadMgr", "batchDownNeedVip");
            }

            @Override
            public void netFailed() {
                //取消 重试
                Logger.d("CTDownloadMgr", "netFailed");
                notifyDownloadResult(chapter, PlayDelegate.ErrorCode.NETWORK_ERROR);
            }

            @Override
            public void playByPay(PlayDelegate.ErrorCode errorCode) {
                notifyDownloadResult(chapter, errorCode);
                Logger.d("CTDownloadMgr", "playByPay");
            }

            @Override
            public void resume(List<ChapterBean> list) {
                Logger.d("CTDownloadMgr", "resume");
                task.downloadType = DownloadType.Download;
                task.state = DownloadState.Waiting;
                // A null or empty list keeps the task's existing timestamp and links.
                if (list != null && !list.isEmpty()) {
                    task.timestamp = list.get(0).mTimestamp;
                    task.downLinkInfo = list.get(0).mDownLinkInfo;
                    task.playLinkInfo = list.get(0).mPlayLinkInfo;
                }
                notifyDownloadResult(chapter, PlayDelegate.ErrorCode.SUCCESS);
                notifyTaskUpdated(task);
                startNextTask();
            }
        });
    }

    /**
     * Order matters: the store must exist before loadTasks reads it. Loaded tasks are not started
     * here; they wait for a start call or a network event.
     */
    @Override
    public final void init() {
        EventBus.getInstance().register(EventKeys.NETWORK, this.networkListener);
        this.store = new LocalDownloadStore();
        this.loadTasks();
    }

    /**
     * Reads the book's finished tasks from the store, not from memory, then removes each one from
     * the maps, the store and disk. Returns false when the store has none.
     */
    @Override
    public boolean deleteFinishedTasksByBookId(long bookId) {
        Logger.i("CTDownloadMgr", "下载：deleteFinishedTaskByBookId");
        final List<DownloadTask> tasks = store.getFinishedTasksByBookId(bookId);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }

        removeTasks(tasks);
        MessageBus.getInstance().registerTypedObserver(MessageType.UPDATE, new MessageBus.TypedObserver<DownloadEventListener>() {
            @Override
            public void call() {
                ob.notifyTasksRemoved(tasks);
            }
        });
        return true;
    }

    @Override
    public List<ChapterBean> getChapters(long bookId) {
        return store.getChapters(bookId);
    }

    @Override
    public ChapterBean getChapterOfTask(DownloadTask task) {
        if (isQueued(task)) {
            return store.getChapter(task.chapterId);
        }

        return null;
    }

    /**
     * Returns a copy, so callers can iterate while the map changes; the tasks themselves are
     * shared.
     */
    @Override
    public List<DownloadTask> getPendingTasks() {
        return new ArrayList<>(pendingTasks.values());
    }

    /**
     * The task is created only in the resume callback, so a 0 result does not mean it was queued.
     * Network failure is only logged here.
     */
    @Override
    public int addTask(final BookBean book, final ChapterBean chapter, boolean isVip) {

        if (isFinished(chapter.mRid)) {// 章节已完成
            return -100;
        }

        if (isDownloaded(chapter.mRid)) {
            return -102;
        }

        ChargeUtil.checkCharge(new ChapterChargeTask(book, chapter) {
            @Override
            public void batchDown(List<ChapterBean> list) {
                Logger.d("CTDownloadMgr", "batchDownNeedVip");
            }

            @Override
            public void netFailed() {
                //取消 重试
                Logger.d("CTDownloadMgr", "netFailed");
            }

            @Override
            public void playByPay(PlayDelegate.ErrorCode errorCode) {
                notifyDownloadResult(chapter, errorCode);
                Logger.d("CTDownloadMgr", "playByPay");
            }

            @Override
            public void resume(List<ChapterBean> list) {
                Logger.d("CTDownloadMgr", "resume");
                notifyDownloadResult(chapter, PlayDelegate.ErrorCode.SUCCESS);
                addDownloadTask(book, chapter);
            }
        });
        return 0;
    }

    /**
     * Uses the same lock as startInnerTask, so the check-and-increment there sees a consistent
     * count.
     */
    private void decreaseDownloadingCount() {
        synchronized (downloadLock) {
            downloadingCount--;
            Logger.d("CTDownloadMgr", "[decreaseDownloadingCount] after downloadingCount--：" + downloadingCount);
        }
    }

    //删除任务
    private void removeTasks(List<DownloadTask> tasks) {
        // Each task is stopped if it is the active download, dropped from both maps, and has its
        // store row and file deleted. Nothing new is started here; callers that need the queue to
        // continue call startNextTask.
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                long chapterId = task.chapterId;
                if (pendingTasks.containsKey(chapterId)) {
                    stopInnerTask(task);
                    pendingTasks.remove(chapterId);
                }

                if (finishedTasks.containsKey(chapterId)) {
                    finishedTasks.remove(chapterId);
                }

                store.deleteTask(task.chapterId);

                FileUtils.deleteFile(task.savePath);
            }
        }
    }

    @Override
    public DownloadTask getFinishedTask(long chapterId) {
        return finishedTasks.get(chapterId);
    }

    @Override
    public List<BookBean> getBooks() {
        // Returns null before init, since the store is created there.
        if (this.store != null) {
            return this.store.getBooks();
        } else {
            return null;
        }
    }

    //pause all的时候不应该调用
    @Override
    public final boolean pauseTask(DownloadTask task) {
        Logger.i("CTDownloadMgr", "下载：pauseTask");
        // Starting the next Waiting task keeps the queue moving once the paused one stops.
        pauseSingleTask(task);
        startNextTask();
        return true;
    }

    //针对单个任务
    private final void pauseSingleTask(DownloadTask task) {
        if (task.state != DownloadState.Failed) {
            stopInnerTask(task);
            task.state = DownloadState.Paused;
            this.notifyTaskUpdated(task);
        }
    }

    //暂停所有
    public final boolean pauseAllTasks() {
        Logger.i("CTDownloadMgr", "下载：pauseAllTasks");
        // No startNextTask follows: every task is now Paused or Failed, so none would be picked.
        for (DownloadTask task : pendingTasks.values()) {
            pauseSingleTask(task);
        }

        return true;
    }

    @Override
    public final void startTask(DownloadTask task, boolean triggeredByUser) {
        Logger.i("CTDownloadMgr", "下载：startTask");
        if (triggeredByUser) {
            autoStartPaused = false;
        }
        // An existing audio file at the save path counts as done, so the task is marked Finished
        // and not queued.
        if (FileUtils.fileExists(task.savePath) && AudioCacheFiles.isAudioFile(task.savePath)) {
            task.state = DownloadState.Finished;
            this.notifyTaskUpdated(task);
            return;
        }

        //下载音频
        task.downloadType = DownloadType.Download;
        // Set to Waiting so startNextTask can choose it; if another download is active it waits
        // its turn, and among several Waiting tasks map order decides.
        task.state = DownloadState.Waiting;
        this.notifyTaskUpdated(task);
        startNextTask();
    }

    //按类型删除任务
    @Override
    public final boolean deleteTasksByType(int type) {
        Logger.i("CTDownloadMgr", "下载：deleteAllTasks");
        final ArrayList<DownloadTask> tasks = new ArrayList<>();
        // Type 1 selects finished tasks, 2 pending tasks and 3 both; any other value selects none,
        // yet the method still notifies with an empty list and returns true.
        switch (type) {
            case 1:
                tasks.addAll(finishedTasks.values());
                break;
            case 2:
                tasks.addAll(pendingTasks.values());
                break;
            case 3:
                tasks.addAll(pendingTasks.values());
                tasks.addAll(finishedTasks.values());
                break;
        }

        removeTasks(tasks);
        MessageBus.getInstance().registerTypedObserver(MessageType.UPDATE, new MessageBus.TypedObserver<DownloadEventListener>() {
            @Override
            public void call() {
                ob.notifyTasksRemoved(tasks);
            }
        });

        // Needed because removeTasks may have stopped the active download.
        startNextTask();
        return true;
    }

    /**
     * Every pending task that is not downloading, Paused and Failed included, becomes Waiting, and
     * then one is started.
     */
    public final boolean startAllTasks(boolean triggeredByUser) {
        Logger.i("CTDownloadMgr", "下载：startAllTasks");
        if (triggeredByUser) {
            autoStartPaused = false;
        }

        for (DownloadTask task : pendingTasks.values()) {
            if (task.state != DownloadState.Downloading) {
                task.state = DownloadState.Waiting;
                this.notifyTaskUpdated(task);
            }
        }

        startNextTask();
        return true;
    }

    //在目前下载队列中 从等待中的任务列表找到一个进行下载
    private void startNextTask() {
        Logger.i("CTDownloadMgr", "开始下一个下载任务");
        // A quick check without the lock; startInnerTask repeats it under downloadLock before
        // starting.
        if (downloadingCount >= 1) {
            // 已有正在下载的任务，等待
            Logger.d("CTDownloadMgr", "已有正在下载的任务，等得");
            return;
        }

        // Stops at the first Waiting task found, and HashMap order decides which one that is.
        for (DownloadTask task : pendingTasks.values()) {
            if (task.state == DownloadState.Waiting) {
                this.startInnerTask(task);
                //正在下载的只有一个，可以返回了
                break;
            }
        }
    }

    //若该任务是正在下载的当前任务，则通知缓存模块停止下载
    private void stopInnerTask(DownloadTask task) {
        // Acts only when the task is the active download and is in the Downloading state; for any
        // other task nothing is running to cancel.
        if (currentTask != null && task.downloadId == currentTask.downloadId && task.state == DownloadState.Downloading) {
            Logger.i("CTDownloadMgr", "向缓存模块发消息停止缓存,当前章节：" + task.chapterId);
            CacheDownloader.cancel(task.downloadId);
            decreaseDownloadingCount();
            currentTask = null;
        }
    }

    /**
     * Builds the download request from the task's fields and passes this manager as the delegate,
     * so callbacks come back here. The returned id is the key callbacks are matched on. The count,
     * currentTask and state are updated together under the lock.
     */
    private void startInnerTask(DownloadTask task) {
        synchronized (downloadLock) {
            if (downloadingCount >= 1) {
                // 已有正在下载的任务，等待
                Logger.d("CTDownloadMgr", "[startInnerTask] 已有正在下载的任务，等待");
                return;
            }
            Logger.i("CTDownloadMgr", "向缓存模块发消息开始下载,当前章节：" + task.chapterId);
            Music music = new Music();
            music.setMusicType(5);
            music.musicRid = task.chapterId;
            music.albumId = task.bookId;
            music.sourceId = task.timestamp;
            music.extraCode = task.downLinkInfo;
            music.copyright = task.playLinkInfo;
            int downloadId = CacheDownloader.getDownloader(DownloadProxy.DownGroup.PRINEDOR).startDownload(music, DownloadProxy.DownType.SONG, MusicQuality.FLUENT, this, null);
            task.downloadId = downloadId;
            currentTask = task;
            ++downloadingCount;
            task.state = DownloadState.Downloading;
            this.notifyTaskUpdated(task);
        }
    }

    /**
     * Rebuilds both maps from the store; a later task with the same chapter id replaces an earlier
     * one.
     */
    private void loadTasks() {
        List<DownloadTask> finishTasks = store.getFinishedTasks();
        if (finishTasks != null && finishTasks.size() > 0) {
            for (DownloadTask task : finishTasks) {
                finishedTasks.put(task.chapterId, task);
            }
        }


        List<DownloadTask> needDownTasks = store.getPendingTasks();
        if (needDownTasks != null && needDownTasks.size() > 0) {
            for (DownloadTask task : needDownTasks) {
                pendingTasks.put(task.chapterId, task);
            }
        }
    }

    /**
     * Maps a charge or download error code to a numeric code and a hint for listeners, e.g.
     * SONG_VIP gives -5 and ALBUM gives -7. Codes not listed keep the initial -4 and the
     * placeholder hint.
     */
    private void notifyDownloadResult(final ChapterBean chapter, PlayDelegate.ErrorCode errorCode) {
        String errorHint = "unknow";
        int code = -4;
        switch (errorCode) {
            case NOCOPYRIGHT:
                errorHint = "没有版权";
                code = -4;
                break;
            case VIP:
            case SONG_VIP:
            case ALBUM_VIP:
                errorHint = "需要购买vip";
                code = -5;
                break;
            case SONG:
                errorHint = "需要购买单章";
                code = -6;
                break;
            case ALBUM:
                errorHint = "需要购买整本书";
                code = -7;
                break;
            case SUCCESS:
                errorHint = "下载成功";
                code = 100;
                break;
            case NETWORK_ERROR_ANTISTEALING:
                errorHint = "获取歌曲链接失败";
                code = 101;
                break;
            case NETWORK_ERROR:
            case NETWORK_ERROR_DOWNERR:
            case NO_NETWORK:
                errorHint = "网络异常";
                code = -11;
                break;
            case IO_ERROR:
                errorHint = "本地读写错误";
                code = 102;
                break;
            case NO_SDCARD:
                errorHint = "SD卡异常";
                code = 103;
                break;
            case NO_SPACE:
                errorHint = "SD卡存储空间已满";
                code = 105;
                break;
            case ONLYWIFI:
                errorHint = "仅WIFI状态可下载";
                code = 106;
                break;
            case OTHERDOWNERR:
                errorHint = "其他未知下载错误";
                code = 107;
                break;
        }
        final int finalCode = code;
        final String finalErrorHint = errorHint;
        // Listeners receive the chapter together with the mapped code and hint.
        MessageBus.getInstance().registerTypedObserver(MessageType.UPDATE, new MessageBus.TypedObserver<DownloadEventListener>() {
            @Override
            public void call() {
                ob.notifyChapterError(chapter, finalCode, finalErrorHint);
            }
        });
    }

    //一段时间内 最多执行一次
    private void notifyProgressChanged(final DownloadTask task) {
        // Both the store write and the notification are skipped when ConfigManager reports that
        // the 500 ms interval for this key has not passed, so frequent progress callbacks cost
        // little.
        if (ConfigManager.getInstance().isIntervalPassed("KEY_PROGRESS_CHANGED_INTERVAL", 500L)) {
            boolean ok = this.store.updateTask(task);
            Logger.d("CTDownloadMgr", task.chapterId + "task updated " + ok);
            MessageBus.getInstance().unregisterTypedObserver(MessageType.UPDATE, new MessageBus.TypedObserver<DownloadEventListener>() {
                @Override
                public void call() {
                    ob.notifyProgressChanged(task);
                }
            });
        } else {
            Logger.w("CTDownloadMgr", "notifyProgressChanged too much");
        }
    }

    /**
     * Unlike notifyProgressChanged, this is not throttled: each state change is written to the
     * store before listeners hear of it.
     */
    private void notifyTaskUpdated(final DownloadTask task) {
        boolean ok = this.store.updateTask(task);
        Logger.d("CTDownloadMgr", task.chapterId + "task updated " + ok);
        MessageBus.getInstance().unregisterTypedObserver(MessageType.UPDATE, new MessageBus.TypedObserver<DownloadEventListener>() {
            @Override
            public void call() {
                ob.notifyTaskUpdated(task);
            }
        });
    }

    /**
     * Adds i to a counter kept in preferences by reading it and then writing the sum.
     */
    private void increaseDownloadAddCount(int i) {
        int count = PreferenceStore.getInt("download-prinedor", "download_add_count", 0);
        PreferenceStore.putInt("download-prinedor", "download_add_count", count + i, true);
    }

}
