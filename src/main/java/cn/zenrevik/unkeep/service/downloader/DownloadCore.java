/*
 * Drives one download task through a step-by-step state machine. It first looks for a finished
 * cached copy, then a partial file, then asks an anti-stealing request for a playable link. It
 * then streams the data over HTTP, moves the temp file to its cache path, and reports success or
 * failure to the task's delegate. processLoop runs the synchronous steps until one returns
 * WAITING; the asynchronous callbacks (onStart, onProgress, onFinish, onFailed,
 * onAntiStealingFinished) set step and re-enter the loop. A ViewScroller timer drives progress
 * reports and stall detection. Shared fields such as task, step, totalSize, currentSize,
 * httpResult and errorExtraInfo are cleared by cancelAndReset, which is posted to the application
 * handler.
 */
package cn.zenrevik.unkeep.service.downloader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import account.PlayerManager;
import antisteal.AntiStealing2496Request;
import antisteal.AntiStealingListener;
import antisteal.AntiStealingRequest;
import antisteal.KaraAntiStealingRequest;
import antisteal.MusicAntiStealingRequest;
import antisteal.PlayTypeAntiStealingRequest;
import antisteal.TryPlayAntiStealingRequest;
import antisteal.VideoAntiStealingRequest;
import antisteal.Voice51AntiStealingRequest;
import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.ok.CommandWord;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.QualityFactory;
import cn.zenrevik.base.util.SdcardUtils;
import cn.zenrevik.base.util.StorageLimitChecker;
import cn.zenrevik.base.util.StreamUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewScroller;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.mod.download.DownloadDelegate;
import cn.zenrevik.p2p.EKeyUtil;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;
import cn.zenrevik.unkeep.mod.playcontrol.checklocal.CacheConcurrencyStrategy;
import cn.zenrevik.unkeep.service.downloader.antistealing.InvalidSidType;
import apk.customizer.CustomizerLocator;
import encrypt.EncryptInfo;
import event.EventBus;
import message.MessageHandler;

import http.HttpTask;

import download.DownloadCallbacks;
import network.DownloadListener2;
import http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

import network.HttpCall;
import network.HttpResponse;

import network.NetInfo;

import prefs.PreferenceStore;

import source.SourceHandler;

import cgi.CgiModel;

import storage.StorageMonitor;

import download.strategy.DownloadStrategy;
import download.strategy.DownloadStrategyFactory;

import tasks.DownloadTask;
import tasks.SourceHandlers;
import tasks.TempFileHelper;

import urlutil.UrlHelper;

/**
 * Acts as the listener for three sources: HTTP download callbacks, anti-stealing results and timer
 * ticks. Each callback changes the shared step or size fields, so they all assume one task at a
 * time, held in task.
 */
public class DownloadCore implements DownloadListener2, AntiStealingListener, ViewScroller.ScrollListener {
    /**
     * Each step method returns the next Step, and WAITING means a callback will resume the loop.
     * No step method here returns DOWNPARTFINISH; processStep only logs it and then falls through
     * to AUTOSTOP.
     */
    public enum Step {
        FIND_FINISHED_FILE,
        FIND_PART_FILE,
        ANTISTEALING,
        REALDOWNLOAD,
        DOWNFINISH,
        NOTIFYSUCCESS,
        FAILED,
        WAITING,
        AUTOSTOP,
        DOWNPARTFINISH
    }

    /**
     * autoStop calls this with the finished or failed task just before it posts the reset, so the
     * owner can hand out new work.
     */
    public interface TaskCallback {
        void onTaskReady(DownloadTask task);
    }

    /**
     * The constructor prefixes this with the caller's tag, so a caller tag "Play" produces
     * "Play_DownloadCore".
     */
    protected String logTag = "DownloadCore";
    /**
     * Supplies the Handler on which HTTP callbacks and anti-stealing requests are delivered, and
     * on which the timer start and the reset are posted.
     */
    protected MessageHandler appContext;
    /**
     * 下载模块回调任务完成接口
     */
    private TaskCallback callback;
    /**
     * The in-flight CDN request, or null when none is running. It is nulled on finish, on failure
     * and on reset, and checkTimeout only cancels it while it is non-null and unfinished.
     */
    private HttpRequest httpRequest;
    /**
     * startRequest only builds a new HttpRequest while this is 0; realDownload sets it back to 0
     * before each attempt.
     */
    private long requestHandle;
    /**
     * Time of the last observed download activity, in milliseconds. A value of 0 turns the stall
     * check in isTimeout off; startTimeoutCheck arms it, and finish, failure and reset clear it.
     */
    private long lastActivityTime = 0;
    /**
     * Started with a 500 ms interval once a request begins, and each tick runs notifyProgress and
     * checkTimeout. onProgress shortens the interval to 100 ms after the first 5% of data.
     */
    private ViewScroller timer;
    /**
     * The latest HTTP result, from either the CDN or the anti-stealing request. handleFailed and
     * notifySuccess attach it to the extra info they send to the delegate.
     */
    private HttpResult httpResult;

    /**
     * Estimated download speed in KB per second, written by notifyProgress and never negative.
     * checkTimeout treats a value of 0 as a stall.
     */
    private float speed = 0.0f;
    /**
     * Used only to log each step change once, rather than on every pass through the loop.
     */
    private Step lastStep;

    /**
     * realDownload resolves this through TempFileHelper from task.tempPath, and onStart creates it
     * when it does not exist. It is nulled by the reset.
     */
    protected File tempFile;
    /**
     * The step the loop will run next. processLoop writes every non-WAITING result here, and the
     * async callbacks set it before calling processLoop again.
     */
    protected Step step;

    protected DownloadTask task;
    /**
     * Kept so that cancelAndReset can cancel a pending anti-stealing call.
     */
    private AntiStealingRequest antiStealingRequest;
    /**
     * Built from the latest HTTP result by onFinish, onFailed and onAntiStealingFinished. When it
     * is null at report time, handleFailed or notifySuccess build one from httpResult and the task
     * URL.
     */
    private ErrorExtraInfo errorExtraInfo = null;
    /**
     * The last size passed to onProgress. A callback that repeats the same size is ignored.
     */
    private int lastUpdateSize = 0;
    private int sampleIndex;
    /**
     * A ring of the last five progress sizes; sampleIndex points at the next slot to overwrite,
     * which is also the oldest sample.
     */
    private int[] speedSamples = new int[5];
    /**
     * startRequest sets startTime, and onStart stores the time elapsed since then in startCostTime
     * for the start notification.
     */
    private long startTime, startCostTime;
    private long retryDelay = 0;
    /**
     * How long the anti-stealing request took; it is passed on in the start notifications.
     */
    private long antiStealTime;
    /**
     * start resets this to 0. onFailed allows one retry while it is below 1, and onStart only
     * sends the start notification on the first attempt, when it is 0.
     */
    private int retryTimes;

    /**
     * Total and downloaded byte counts for the current attempt. They are int, so file sizes are
     * cast down when read.
     */
    protected int totalSize;
    protected int currentSize;
    private DownloadDelegate.ErrorCode errorCode;
    /**
     * Records the temp path chosen after anti-stealing when a fresh download is scheduled.
     */
    private String lastPath;
    private boolean busy;
    /**
     * Static, so it is shared by every instance. onInvalidSid ignores a report for the same
     * musicRid as the last one reported.
     */
    private static long lastMusicId;

    /**
     * Wraps a delegate call so that notifyDelegate can either run it at once or post it to the
     * task's handler.
     */
    interface Notifier {
        void execute();
    }

    /**
     * Creates the timer with this object as its listener. A null or empty tag keeps the plain
     * default tag.
     */
    protected DownloadCore(MessageHandler application, TaskCallback callback, String logTag) {
        this.appContext = application;
        this.callback = callback;
        if (!TextUtils.isEmpty(logTag)) {
            this.logTag = logTag + "_" + this.logTag;
        }
        this.timer = new ViewScroller(this);
    }

    /**
     * Picks the first step and runs the loop. A SONG task over its storage limit, or a device that
     * needs an SD card with none mounted, goes straight to FAILED. A task with music starts at
     * FIND_FINISHED_FILE, and a URL-only task starts at REALDOWNLOAD with a temp path from its
     * strategy. When the task has neither music nor url, step keeps its previous value. An
     * exception is only logged, and the loop still runs with whatever step was already set.
     */
    protected void start(DownloadTask task) {
        this.task = task;
        // A null task returns before the loop, so no delegate is told anything.
        if (this.task == null) {
            Logger.info(logTag, "playProcess -> start ->  null return");
            return;
        }
        try {
            this.task.active = true;
            // The strategy is created lazily, so a task can arrive with its own strategy already
            // set.
            if (this.task.strategy == null) {
                this.task.strategy = createPolicy(this.task);
            }
            // The storage-limit check applies only to SONG downloads, and it runs before the
            // SD-card check.
            if (this.task.downType == DownloadProxy.DownType.SONG && isOutOfLimitSpace()) {
                setError(DownloadDelegate.ErrorCode.LIMIT_SPACE);
                step = Step.FAILED;
            } else if (DeviceUtils2.isSdcardRequired() && !SdcardUtils.isMounted()) {
                setError(DownloadDelegate.ErrorCode.NO_SDCARD);
                step = Step.FAILED;
            } else if (this.task.music != null) {
                step = Step.FIND_FINISHED_FILE;
            } else if (this.task.url != null) {
                if (TextUtils.isEmpty(this.task.tempPath)) {
                    this.task.tempPath = this.task.strategy.getTempPath(this.task);
                }
                step = Step.REALDOWNLOAD;
            }
            // Each start gets a fresh single retry budget for network failures.
            retryTimes = 0;
        } catch (Throwable e) {
            Logger.d(logTag, "playProcess -> start ->  e:" +e.getMessage());
        }

        // Runs synchronously on the caller's thread until a step returns WAITING.
        processLoop();
    }

    /**
     * The reset is posted to the application handler, so the task and the request stay live until
     * that task runs.
     */
    protected void stopDownload() {
        Logger.info(logTag, "stop");
        cancelAndReset();
    }

    /**
     * Decides whether the user may play a given quality. A super VIP may play any quality. A car
     * VIP may play anything ranked below DB, and a plain VIP gets the same except on AutoLite,
     * where the limit is HIGHQUALITY inclusive. Everyone else depends on music.canPlay. An
     * unlocked track always returns true, even when quality is null. For example, a plain VIP on
     * AutoLite asking for a quality ranked above HIGHQUALITY is refused unless unlockedFlag is
     * set.
     */
    private boolean hasEquity(Music music, MusicQuality quality) {
        boolean ret = false;
        if (quality != null && music != null) {
            boolean isVip = PreferenceStore.getBoolean("vip", "key_is_vip", false);
            boolean isCarVip = PreferenceStore.getBoolean("vip", "key_is_car_vip", false);
            boolean isSuperVip = PreferenceStore.getBoolean("vip", "key_is_super_vip", false);
            boolean isAutoLite = DeviceUtils2.isAutoLite();
            Logger.info(logTag, "playProcess -> hasEquity -> isVip :" + isVip + "  isCarVip:" + isCarVip + "  isSuperVip:" + isSuperVip+" isAutoLite:"+ isAutoLite);
            // Checks go from the highest tier down, so a user with several flags is judged by the
            // highest one.
            if (isSuperVip) {
                ret = true;
            } else if (isCarVip) {
                ret = quality.ordinal() < MusicQuality.DB.ordinal();
            } else if (isVip) {
                if (isAutoLite) {
                    ret = quality.ordinal() <= MusicQuality.HIGHQUALITY.ordinal();
                } else {
                    ret = quality.ordinal() < MusicQuality.DB.ordinal();
                }
            } else {
                ret = music.canPlay(quality);
            }
        }
        // unlockedFlag overrides every tier check, including the null-quality case that would
        // otherwise return false.
        if (music != null && music.unlockedFlag) {
            ret = true;
        }
        Logger.info(logTag, "playProcess -> hasEquity -> hasEquity :" + ret);
        return ret;
    }

    /**
     * Each step method returns the next step to run. Terminal steps such as FAILED and
     * NOTIFYSUCCESS end by returning WAITING through autoStop, so the loop never spins forever on
     * them.
     */
    protected void processLoop() {
        while (true) {
            Step r = processStep();
            if (r != Step.WAITING) {
                step = r;
            } else {
                return;
            }
        }
    }

    /**
     * Tries to serve the task from a complete local file before any network work. It expects
     * task.music to be non-null, which start guarantees when it picks this step. On a hit it moves
     * the file to its cache path through finishDownload and sends a LOCAL_FULL start notice with
     * total equal to current. A miss moves on to FIND_PART_FILE.
     */
    protected Step findFinishedFile() {
        Logger.d(logTag, "playProcess -> play -> step findFinishedFile");
        if (task == null) {
            Logger.d(logTag, "playProcess -> play -> findFinishedFile tempTask == null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return Step.FAILED;
        }
        // A track with its own sourceUrl skips the finished-cache lookup entirely.
        if (!TextUtils.isEmpty(task.music.sourceUrl)) {
            return Step.FIND_PART_FILE;
        }
        // Source type 5 lets its registered handler say whether a finished file exists. When
        // finishDownload then fails, the code still falls back to FIND_PART_FILE rather than
        // FAILED.
        if (task.getSourceType() == 5) {
            SourceHandler handler = SourceHandlers.get(5);
            if (handler != null && handler.hasFinishedFile(task)) {
                Step ret = finishDownload();
                if (ret == Step.NOTIFYSUCCESS) {
                    notifyStart(totalSize, totalSize, task.fileFormat,
                            DownloadDelegate.DataSrc.LOCAL_FULL, 0, 0);
                    Logger.info(logTag, "NOTIFYSUCCESS");
                    return ret;
                }
                return Step.FIND_PART_FILE;
            }
        }
        // The search quality can change with the cache strategy. LOCAL_FIRST searches at FLUENT,
        // while DOWNLOAD_FIRST first tries any finished cache for the track and accepts it if
        // hasEquity allows its quality.
        MusicQuality searchQuality = task.quality;
        int playFirst = PlayerManager.getInstance()
                .getCacheStrategy();
        if (task.downType == DownloadProxy.DownType.PLAY) {
            if (playFirst == CacheConcurrencyStrategy.DOWNLOAD_FIRST.ordinal()) {
                DownloadCache.CacheInfo tryPathInfo = DownloadCache
                        .findFinishedCache(task.music.musicRid, 24);
                if (tryPathInfo != null) {
                    MusicQuality quality = QualityFactory
                            .fromFormat(tryPathInfo.format);
                    if (hasEquity(task.music, quality)) {
                        task.tempPath = tryPathInfo.path;
                        task.fileFormat = tryPathInfo.format;
                        task.eKey = DownloadCache.getEKey(tryPathInfo.path);
                        // A size of 0 means the file is missing or empty, so the cached path is
                        // skipped and the general lookup below runs instead.
                        totalSize = (int) FileUtils.getFileSize(task.tempPath);
                        if (totalSize > 0) {
                            if (finishDownload() == Step.NOTIFYSUCCESS) {
                                // finishDownload has put the file at finalPath, so tempPath is
                                // pointed there before the start notice reports it.
                                task.tempPath = task.finalPath;
                                notifyStart(totalSize, totalSize, task.fileFormat,
                                        DownloadDelegate.DataSrc.LOCAL_FULL, 0,
                                        0);
                                Logger.info(logTag, "playProcess -> play -> findFinishedFile " +
                                        "NOTIFYSUCCESS 下载 优先 tempTask.tempPath" + task.tempPath);
                                return Step.NOTIFYSUCCESS;
                            }
                        }
                    }
                }
            } else if (playFirst == CacheConcurrencyStrategy.LOCAL_FIRST.ordinal()) {
                searchQuality = MusicQuality.FLUENT;
            }
        }
        DownloadCache.CacheInfo tryPathInfo = DownloadCache
                .findCache(task.downType, task.tryPlay, searchQuality, task.music.musicRid);
        // The offline cache is consulted only for PLAY tasks, only when the normal lookup misses,
        // and only when there is no network.
        if (tryPathInfo == null && task.downType == DownloadProxy.DownType.PLAY && !NetworkUtils
                .isConnected()) {
            tryPathInfo = DownloadCache.findOfflineCache(task.music);
        }
        boolean hasCache = false;
        if (tryPathInfo != null) {
            // A try-play cache counts only when the stored try-play record exists and holds a
            // non-zero range. Those two values are then copied onto task.music.
            if (task.tryPlay) {
                Music music = DownloadCache.getTryPlayMusic(task.music.musicRid);
                if (music == null) {
                    hasCache = false;
                } else {
                    Logger.info(logTag,
                            "playProcess -> play findFinishedFile TRY == " + tryPathInfo.path);
                    // The stored record's failCount and linkRetry are read as the two range
                    // values. When both are 0, the cache is ignored.
                    int tryStart = music.failCount; //this is failCount!!
                    int tryEnd = music.linkRetry;
                    if (tryEnd == 0 && tryStart == 0) {
                        Logger.warn(logTag, "in playcache but trystart and tryend is 0");
                        hasCache = false;
                    } else {
                        task.music.failCount = tryStart;   //this is failCount!!!!!!!!!
                        task.music.linkRetry = tryEnd;
                        hasCache = true;
                    }
                }
            } else if (task.downType == DownloadProxy.DownType.PLAY) {
                // For PLAY, a BCMS cache is refused unless the play type is 2 or 3. Under cache
                // strategy 3, any cache whose quality differs from the requested one is refused.
                // Any other cache must pass hasEquity; for example, a HIGHQUALITY request under
                // strategy 3 with a cache of a different quality is rejected before hasEquity
                // runs.
                boolean playKara = task.music.getMusicPlayType() == 3 || task.music.getMusicPlayType() == 2;
                MusicQuality cacheQuality = QualityFactory.fromFormat(tryPathInfo.format);
                if ((cacheQuality == MusicQuality.BCMS && !playKara) || (playFirst == 3
                        && cacheQuality != null && task.quality.ordinal()
                        != cacheQuality.ordinal())) {
                    hasCache = false;
                } else {
                    hasCache = hasEquity(task.music, cacheQuality);
                }
                Logger.info(logTag, "playProcess -> play findFinishedFile play == " + tryPathInfo.path
                        + "  " + (cacheQuality == null ? "空" : cacheQuality) + ",playKara:" +
                        playKara);
            } else if (task.downType == DownloadProxy.DownType.SONG) {
                // For SONG, a cache is used only when its quality matches exactly. A format that
                // maps to no quality is refused.
                MusicQuality cacheQuality = QualityFactory.fromFormat(tryPathInfo.format);
                if (cacheQuality == null || task.quality.ordinal() != cacheQuality.ordinal()) {
                    Logger.info(logTag, "playProcess -> play findFinishedFile 下载，存在缓存 音质不同 重新下载 ");
                    hasCache = false;
                } else {
                    hasCache = true;
                    Logger.info(logTag, "playProcess -> play findFinishedFile song == " + tryPathInfo.path);
                }
            }
        } else {
            hasCache = false;
            Logger.info(logTag, "playProcess -> play findFinishedFile 没有找到缓存");
        }
        if (hasCache) {
            task.tempPath = tryPathInfo.path;
            task.fileFormat = tryPathInfo.format;
            task.eKey = DownloadCache.getEKey(tryPathInfo.path);
            totalSize = (int) FileUtils.getFileSize(task.tempPath);
            // An empty file or a failed move fails the task instead of falling back to a network
            // download.
            if (totalSize <= 0 || finishDownload() == Step.FAILED) {
                Logger.d(logTag, StringUtils
                        .format("playProcess -> play findFinishedFile " + "task totalSize:%s Step:%s",
                                totalSize, step));
                return Step.FAILED;
            }
            task.tempPath = task.finalPath;
            notifyStart(totalSize, totalSize, task.fileFormat, DownloadDelegate.DataSrc.LOCAL_FULL,
                    0, 0);
            return Step.NOTIFYSUCCESS;
        } else {
            return Step.FIND_PART_FILE;
        }

    }

    /**
     * 删除下载路径下，文件类型（格式）与 task指定的不一致的文件。使用该方法的入参一定要谨慎
     *
     * @param tempTask 该τ必须能正确提供生成缓存文件名的数据，如：music的musicrid、downType、tryplay、quality
     */
    private void deleteMismatchedFiles(DownloadTask tempTask) {
        // Does nothing for SONG tasks, try-play tasks or tasks without music. Otherwise it deletes
        // every cached file for the musicRid whose format differs from task.fileFormat, so
        // fileFormat must already hold the format just returned by anti-stealing.
        if (tempTask == null || tempTask.music == null
                || tempTask.downType == DownloadProxy.DownType.SONG || tempTask.tryPlay) {
            return;
        }
        String tempPath = null;
        List<String> pathList = DownloadCache.getCachedPaths(tempTask.music.musicRid);
        if (pathList != null && !pathList.isEmpty()) {
            for (int i = 0; i < pathList.size(); i++) {
                tempPath = pathList.get(i);
                int fileFormat = DownloadCache.getFileFormat(tempPath);
                if (tempTask.fileFormat != fileFormat) {
                    FileUtils.delete(tempPath);
                }
            }
        }
    }

    /**
     * Builds the final path from the strategy, creates its parent folder, and lets the strategy
     * move or convert the temp file. Success leaves finalPath and savePath equal. Failure records
     * IO_ERROR, which handleFailed turns into NOSPACE when storage is low.
     */
    private Step finishDownload() {
        if (task == null) {
            Logger.d(logTag, "playProcess -> downFinish -> task 为空");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return Step.FAILED;
        }
        // This dereferences task.strategy, which start fills in, so finishDownload must not run
        // before start.
        task.finalPath = task.strategy.getCachePath(task);
        task.savePath = task.finalPath;
        String dir = FileUtils.getParent(task.finalPath);
        if (!FileUtils.exists(dir)) {
            FileUtils.mkdirs(dir);
        }
        long tempFileSize = FileUtils.getFileSize(task.tempPath);
        Logger.info(logTag,
                "playProcess -> downFinish ->  task： " + task + " totalSize: " + totalSize +
                        " tempFileSize: " + tempFileSize);
        boolean success = task.strategy.finishDownload(task);
        if (!success) {
            Logger.d(logTag, "playProcess -> downFinish -> IO_ERROR");
            setError(DownloadDelegate.ErrorCode.IO_ERROR);
            return Step.FAILED;
        }
        return Step.NOTIFYSUCCESS;
    }

    /**
     * Checks the network, then chooses which temp file a resumed download should continue.
     * Connectivity and the Wi-Fi-only setting are checked even before the null-task check. Every
     * successful path leads to ANTISTEALING, because a fresh link is always requested before
     * downloading.
     */
    protected Step findPartFile() {
        if (!NetworkUtils.isConnected()) {
            Logger.d(logTag, "playProcess -> findPartFile -> NO_NET");
            setError(DownloadDelegate.ErrorCode.NO_NET);
            return Step.FAILED;
        }
        if (NetworkUtils.isWifiOnlyBlocked()) {
            Logger.d(logTag, "playProcess -> findPartFile -> ONLYWIFI");
            setError(DownloadDelegate.ErrorCode.ONLYWIFI);
            return Step.FAILED;
        }
        if (task == null) {
            Logger.info(logTag, "playProcess -> findPartFile -> findPartFile tempTask == null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return Step.FAILED;
        }
        if (!TextUtils.isEmpty(task.music.sourceUrl)) {
            return Step.ANTISTEALING;
        }
        // For source type 5, the handler prepares the task and the strategy supplies the temp
        // path; the cache's part-file lookup is skipped.
        if (task.getSourceType() == 5) {
            SourceHandler handler = SourceHandlers
                    .get(5);
            if (handler != null) {
                handler.prepare(task);
            }
            if (TextUtils.isEmpty(task.tempPath)) {
                task.tempPath = task.strategy.getTempPath(task);
            }
            return Step.ANTISTEALING;
        }
        // When both the cache and the strategy name a partial file, the one whose decrypt position
        // is the larger share of its size wins. For example, a strategy file of 1,000,000 bytes
        // decrypted to 400,000 scores 0.4, and a cache file of 2,000,000 bytes decrypted to
        // 1,000,000 scores 0.5, so the cache file is used. A zero-length cache file turns its
        // ratio into Infinity or NaN, and either way the comparison picks the cache path.
        String tempPath = DownloadCache.getPartFilePath(task.downType, task.tryPlay, task.quality, task.music.musicRid);
        if (TextUtils.isEmpty(tempPath)) {
            tempPath = task.tempPath;
        } else if (!TextUtils.isEmpty(task.tempPath) && !task.tempPath.equals(tempPath)) {
            //比较downloadCache路径和strategy的路径，取下载文件大的
            long tempFileSize = FileUtils.getFileSize(task.tempPath);
            Logger.info(logTag, "playProcess -> findPartFile -> findPartFile tempSize :" + tempFileSize);
            if (tempFileSize != 0) {
                long cacheFileSize = FileUtils.getFileSize(tempPath);
                TempFileHelper decryptHelper = TempFileHelper.INSTANCE;
                File strategFile = decryptHelper.getTempFile(task.getSourceType(), task.tempPath);
                int strategyDecryptPos = decryptHelper.getDecryptPos(task.getSourceType(), strategFile);
                File cacheFile = decryptHelper.getTempFile(task.getSourceType(), tempPath);
                int cacheDecryptPos = decryptHelper.getDecryptPos(task.getSourceType(), cacheFile);
                boolean strategyLarger = (float)strategyDecryptPos / tempFileSize >
                    (float)cacheDecryptPos / cacheFileSize;
                if (strategyLarger) {
                    tempPath = task.tempPath;
                } else {
                    // The cached part file is used, so the old encryptInfo is dropped, and onStart
                    // will then report format 0.
                    task.encryptInfo = null;
                }
            } else {
                // An empty strategy file also yields to the cache path, and the encryption info
                // goes with it.
                task.encryptInfo = null;
            }
        }
        task.tempPath = tempPath;
        // The eKey and format are read back from the chosen partial file, so the anti-stealing
        // request and the resume use the data actually on disk.
        if (!TextUtils.isEmpty(task.tempPath)) {
            task.eKey = DownloadCache.getEKey(task.tempPath);
            task.fileFormat = DownloadCache.getFileFormat(task.tempPath);
        }
        return Step.ANTISTEALING;
    }

    /**
     * Hands the task to the owner before the reset. The reset is posted, so the task is still
     * readable inside the callback. Returning WAITING stops processLoop.
     */
    private Step autoStop() {
        callback.onTaskReady(task);
        cancelAndReset();
        Logger.info(logTag, "autoStop");
        return Step.WAITING;
    }

    /**
     * Reports a stall once more than 6000 ms have passed since the last activity. A
     * lastActivityTime of 0 means no request is being watched.
     */
    protected boolean isTimeout() {
        if (lastActivityTime > 0L) {
            long currTime = System.currentTimeMillis();
            if (currTime - lastActivityTime > 6000L) {
                Logger.info(logTag, "超过6s下载速度为0");
                return true;
            }
        }

        return false;
    }

    /**
     * Works out where to resume, from the existing temp file. When the bytes already written equal
     * the expected total, for example continuePos 3,000,000 and total 3,000,000, the network is
     * skipped and the flow jumps to DOWNFINISH. Otherwise it checks for at least the low-space
     * margin plus 1 MiB free, then starts the request.
     */
    protected Step realDownload() {
        if (task == null) {
            Logger.d(logTag, "playProcess -> realDownload tempTask == null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return Step.FAILED;
        }
        if (!NetworkUtils.isConnected()) {
            Logger.d(logTag, "playProcess -> realDownload NO_NET");
            setError(DownloadDelegate.ErrorCode.NO_NET);
            return Step.FAILED;
        }
        String tempName = task.tempPath;
        int continuePos = 0;
        if (!TextUtils.isEmpty(tempName)) {
            TempFileHelper decryptHelper = TempFileHelper.INSTANCE;
            tempFile = decryptHelper.getTempFile(task.getSourceType(), tempName);
        }
        // tempFile is only replaced when tempPath is non-empty, so an empty path leaves the file
        // from the previous resolution in place.
        if (tempFile != null) {
            continuePos = DownloadCache.getContinuePos(tempFile);
            int decryptPos = TempFileHelper.INSTANCE.getTotalSize(task.getSourceType(), tempName);
            totalSize = decryptPos;
            currentSize = continuePos;
            if (continuePos > 0 && continuePos == decryptPos) {
                Logger.info(logTag, "playProcess -> realDownload -> DOWNFINISH");
                return Step.DOWNFINISH;
            }
        }
        Logger.info(logTag, "playProcess -> realDownload -> continuePos: " + continuePos);
        String dir = FileUtils.getParent(tempName);
        if (!FileUtils.exists(dir)) {
            FileUtils.mkdirs(dir);
        }
        if (isLowSpace(1048576)) {
            setError(DownloadDelegate.ErrorCode.NOSPACE);
            Logger.d(logTag, "playProcess -> realDownload -> NOSPACE");
            return Step.FAILED;
        }
        DebugLog.e(logTag, "realDownload 008 retryTimes:" + Integer.toString(retryTimes));
        // Clearing the handle makes startRequest build a new request on every attempt, including
        // the retry from onFailed.
        requestHandle = 0;
        httpResult = null;
        return startRequest(continuePos);
    }

    /**
     * Starts an asynchronous download from startPos into task.tempPath and arms the stall timer.
     * It always returns WAITING; onStart, onProgress, onFinish or onFailed continue the flow.
     */
    protected Step startRequest(int startPos) {
        if (task == null) {
            Logger.d(logTag, "playProcess -> _realDownload -> tempTask == null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return Step.FAILED;
        }
        startTime = System.currentTimeMillis();
        // Kept at 0 until startTimeoutCheck sets it, so no stall is measured before the request is
        // issued.
        lastActivityTime = 0;
        if (requestHandle == 0) {
            httpRequest = new HttpRequest();
            httpRequest.setHandler(appContext.getHandler());
            CommandWord commandWord = getCommandWord(task);
            Logger.info(logTag, "playProcess ->  _realDownload -> asyncDownload:" + task.url);
            httpRequest.asyncDownload(task.url, startPos, task.tempPath, commandWord, this);
            startTimeoutCheck();
        }
        return Step.WAITING;
    }

    /**
     * Called when the CDN answers with a total size. It records the connect latency, rechecks free
     * space against that size, creates the temp file when needed, and sends the start notice on
     * the first attempt only, marked LOCAL_PART when resuming. A missing task or temp path, or too
     * little space, fails at once. On success it does not re-enter the loop; that waits for
     * onFinish or onFailed.
     */
    @Override
    public void onStart(HttpTask httpTask, int totalSize, HttpResult result) {
        DebugLog.e("Tag", "IHttpNotifyStart totalSize: " + totalSize);
        startCostTime = System.currentTimeMillis() - startTime;
        if (task == null) {
            Logger.info(logTag, "IHttpNotifyStart tempTask==null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            step = Step.FAILED;
            processLoop();
            return;
        }
        String tempName = task.tempPath;
        if (TextUtils.isEmpty(tempName)) {
            Logger.info(logTag, "IHttpNotifyStart tempTask.tempPath==null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            step = Step.FAILED;
            processLoop();
            return;
        }
        DebugLog.e(logTag, "IHttpNotifyStart result: " + result);
        DownloadDelegate.DataSrc dataSrc = DownloadDelegate.DataSrc.NET;
        setHttpResult(result);
        notifyResult(result);
        int curSize = 0;
        DebugLog.e(logTag, "down start");
        if (isLowSpace(totalSize)) {
            setError(DownloadDelegate.ErrorCode.NOSPACE);
            step = Step.FAILED;
            processLoop();
            return;
        }
        boolean bExists = tempFile != null && tempFile.exists();
        if (!bExists) {
            TempFileHelper decryptHelper = TempFileHelper.INSTANCE;
            tempFile = decryptHelper.createTempFile(task.getSourceType(), tempName, task.downType, totalSize);
        }

        if (task.delegate != null && retryTimes == 0) {
            curSize = currentSize;
            if (currentSize > 0) {
                dataSrc = DownloadDelegate.DataSrc.LOCAL_PART;
            }
            // When encryptInfo was dropped for a cached part file, the start notice reports format
            // 0 instead of task.fileFormat.
            int fileFormat = task.encryptInfo == null ? 0 : task.fileFormat;
            notifyStart(totalSize, curSize, fileFormat, dataSrc, antiStealTime, startCostTime);
        }
        this.totalSize = totalSize;
        Logger.info("kuwolog", "\u6d4b\u8bd5\u64ad\u653e timer start");
        // Speed samples restart from zero for each response, so the first estimates measure
        // against 0 bytes.
        for (int i = 0; i < speedSamples.length; i++) {
            speedSamples[i] = 0;
        }
        sampleIndex = 0;
    }

    /**
     * Called per received chunk. Duplicate sizes are ignored, and the customizer sees every new
     * size. Below 5% of the total every chunk reports progress. After that, normal tasks only
     * switch the timer to 100 ms and rely on ticks, while try-play tasks keep reporting until 25%.
     * For example, with a total of 1,000,000, a normal task stops direct reports after 50,000
     * bytes and a try-play task after 250,000.
     */
    @Override
    public void onProgress(HttpTask httpTask, int totalSize, int currentSize, byte[] data, int start) {
        // No callbacks are made while the application is exiting.
        if (App.isExiting()) {
            return;
        }
        DownloadTask tempTask = task;
        if (tempTask == null) {
            return;
        }
        if (lastUpdateSize == currentSize) {
            Logger.info(logTag, "IHttpNotifyProgress currentSize == lastUpdateCurrentSize");
            return;
        }
        CustomizerLocator.INSTANCE.getCustomizer().onDownloadProgress(tempTask, tempFile, currentSize, totalSize);
        lastUpdateSize = currentSize;
        this.currentSize = currentSize;
        if (currentSize * 20 > totalSize) {
            DownloadTask currentTask = task;
            if (currentTask == null || !currentTask.tryPlay || currentSize * 4 > totalSize) {
                if (timer != null && !timer.isStopped() && httpRequest != null) {
                    timer.setInterval(100);
                }
                return;
            }
        }
        notifyProgress();
    }

    /**
     * Called when the body is complete. When checkData finds text markers in the first bytes, the
     * temp file is deleted and the failure path runs, which may retry once. Otherwise it records
     * the result, stops watching for stalls, moves to DOWNFINISH, sends a CDN_REQUEST report, and
     * resumes the loop.
     */
    @Override
    public void onFinish(HttpTask httpTask, HttpResult result) {
        DebugLog.debug("Tag", "IHttpNotifyFinish");
        DebugLog.e(logTag, "down finish " + "ip " + NetInfo.ip + " local ip: " + NetInfo
                .getLocalIp() + " type:" + NetworkUtils.getNetType() + " " + "statuscode: " + result.code + " url302:"
                + result.url302 + " url: " + result.url);
        if (task == null) {
            Logger.info(logTag, "IHttpNotifyFinish tempTask==null");
            return;
        }
        if (!checkData()) {
            FileUtils.delete(task.tempPath);
            DebugLog.debug(logTag, "IHttpNotifyFinish checkData fail");
            onFailed(httpTask, result);
            return;
        }
        setHttpResult(result);
        errorExtraInfo = new ErrorExtraInfo();
        Logger.info(logTag, "IHttpNotifyFinish setHttpResult: " + httpResult);
        errorExtraInfo.setHttpResult(result);
        httpRequest = null;
        lastActivityTime = 0;
        step = Step.DOWNFINISH;
        CgiModel.CgiProperties properties = new CgiModel.CgiProperties("CDN_REQUEST").setHttpResult(result)
                .setType(task.downType.name())
                .setRequestTag(result.requestTag);
        CgiModel.send(properties.setMusicRid(task.music != null ? task.music.musicRid : 0L));
        processLoop();
    }

    /**
     * Decides between one retry and a final failure. A -6 result code is handled as a file I/O
     * failure, and free space below the margin plus 16 KiB as NOSPACE; neither is retried. Any
     * other failure is retried once through REALDOWNLOAD, which resumes from the temp file's
     * continue position. Final failures also write the chosen error ordinal into result.errorCode.
     */
    @Override
    public void onFailed(HttpTask httpTask, HttpResult result) {
        DebugLog.debug("Tag", "IHttpNotifyFailed");
        httpRequest = null;
        lastActivityTime = 0;
        setHttpResult(result);
        errorExtraInfo = new ErrorExtraInfo();
        Logger.info(logTag, "IHttpNotifyFailed setHttpResult: " + httpResult.url);
        errorExtraInfo.setHttpResult(result);
        boolean cancelled = false;
        if (httpTask != null) {
            cancelled = httpTask.isCancelled();//取消
        }
        boolean io = result != null && result.code == -6;
        boolean lowSpace = isLowSpace(16384);
        if (!io && !lowSpace && retryTimes < 1) {
            if (timer != null) {
                // The timer is stopped before the retry; startRequest arms it again.
                timer.stop();
            }
            retryTimes++;
            Logger.d("Tag",
                    "retry,retryTimes=" + retryTimes + " ip " + NetInfo.ip + " local ip: " + NetInfo.getLocalIp
                            () + " type:" + NetworkUtils.getNetType() + " statuscode: " + result.code + " " +
                            "url302:" + result.url302 + " url: " + result.url + " " + result.requestTag + " " +
                            result.requestInfo);
            step = Step.REALDOWNLOAD;
        } else {
            if (lowSpace) {
                DebugLog.debug(logTag, "IHttpNotifyFailed NOSPACE");
                setError(DownloadDelegate.ErrorCode.NOSPACE);
            } else {
                DebugLog.debug(logTag, "IHttpNotifyFailed NET_ERROR");
                if (io) {
                    DownloadDelegate.ErrorCode errorCode = DownloadDelegate.ErrorCode.FILE_IO_ERROR;
                    setError(errorCode);
                    if (result != null) {
                        result.errorCode = errorCode.ordinal();
                    }
                } else {
                    DownloadDelegate.ErrorCode errorCode = DownloadDelegate.ErrorCode.NET_ERROR;
                    setError(errorCode);
                    if (result != null) {
                        result.errorCode = errorCode.ordinal();
                    }
                }
            }
            step = Step.FAILED;
        }
        // A CDN failure report is sent only for a final network failure that was not cancelled,
        // not an I/O error and not caused by low space.
        if (result != null && !cancelled && !io && !lowSpace && step == Step.FAILED) {
            reportCdnRequest(result);
        }
        processLoop();
    }

    /**
     * FILE downloads are never reported. A task without music is reported with musicRid 0.
     */
    protected void reportCdnRequest(HttpResult result) {
        if (task != null && task.downType != DownloadProxy.DownType.FILE) {
            CgiModel.CgiProperties properties = new CgiModel.CgiProperties("CDN_REQUEST").setHttpResult(result)
                    .setType(task.downType
                            .name())
                    .setRequestTag(result.requestTag);
            CgiModel.send(properties.setMusicRid(task.music != null ? task.music.musicRid : 0L));
        }
    }

    /**
     * The raw HttpCall-level callbacks below pass straight to DownloadCallbacks, together with
     * this core.
     */
    @Override
    public void onResponse(HttpCall call, HttpResponse res) {
        DownloadCallbacks.onResponse(this, call, res);
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        DownloadCallbacks.onFailure(this, call, e);
    }

    @Override
    public void onPrepare(HttpTask httpTask) {
        DownloadCallbacks.onPrepare(this, httpTask);
    }

    @Override
    public void onByteProgress(HttpTask httpTask, long received, long total) {
        DownloadCallbacks.onByteProgress(this, httpTask, received, total);
    }

    /**
     * Intermediate statuses update httpResult and are passed to the delegate without changing the
     * step.
     */
    @Override
    public void onStatus(HttpTask httpTask, HttpResult result) {
        Logger.info(logTag, "IHttpNotifyStatus: " + result);
        setHttpResult(result);
        notifyResult(result);
    }

    /**
     * Tells the delegate that the session id was rejected, sending the type ordinal and the code
     * from encryptInfo, or 0 when there is none. Because lastMusicId is static, a second report
     * for the same track is dropped in every instance until a different track is reported.
     */
    @Override
    public void onInvalidSid(InvalidSidType type, EncryptInfo encryptInfo, final boolean needStopService) {
        if (task == null) {
            return;
        }
        if (task != null) {
            if (task.delegate == null) {
                return;
            }
        }
        if (task.music != null && task.music.musicRid == lastMusicId) {
            return;
        }
        if (task.music != null) {
            lastMusicId = task.music.musicRid;
        }

        final EncryptInfo info = encryptInfo;
        notifyDelegate(new Notifier() {
            public void execute() {
                try {
                    int code = 0;
                    if (info != null) {
                        code = info.code;
                    }
                    task.delegate.AntiStealing_InvalidSid(type.ordinal(), code);
                } catch (Throwable e) {
                    DebugLog.printError(logTag, e);
                }
            }
        });

    }

    /**
     * Resumes the flow after the link request. On success it stores the link, eKey, format and
     * retry values, and saves the eKey. Music type 5 then downloads at once; other tracks get a
     * second cache lookup that now knows the exact format. A hit finishes locally, and a miss
     * picks a temp path and downloads. On failure, the most specific error from encryptInfo is
     * recorded and the task fails.
     */
    @Override
    public void onAntiStealingFinished(AntiStealingRequest request, boolean success, String errorCode,
                                           EncryptInfo encInfo, long antiStealingTime) {
        antiStealTime = antiStealingTime;

        DebugLog.e(logTag, "onAntiStealingFinished success downloadcore ");
        if (task == null) {
            Logger.info(logTag, "onAntiStealingFinished tempTask==null");
            return;
        }

        HttpResult result = request.getHttpResult();
        if (result != null) {
            errorExtraInfo = new ErrorExtraInfo();
            Logger.info(logTag, "onAntiStealingFinished setHttpResult: "
                    + request.getHttpResult() + " ,message:" + errorCode);
            // The error string from the request replaces the result's message, so the delegate's
            // extra info carries it.
            result.message = errorCode;
            errorExtraInfo.setHttpResult(result);
            setHttpResult(result);

        }
        boolean asSuccess = success;
        EncryptInfo encryptInfo = encInfo;
        if (asSuccess) {
            DebugLog.e(logTag, "playProcess ->  请求防盗链成功 Antistealing success: " +
                    encryptInfo.url + " antiStealingTime:"+ antiStealTime);
            task.encryptInfo = encryptInfo;
            // The normalized URL becomes the download target for realDownload and startRequest.
            task.url = UrlHelper.normalize(encryptInfo.url);
            task.eKey = encryptInfo.eKey;
            task.fileFormat = encryptInfo.format;
            // Play type 1 only accepts a cache whose quality matches the format the server just
            // returned.
            boolean matchEncryptFormat = task.music.getMusicPlayType() == 1;
            task.music.linkRetry = encryptInfo.getLinkRetry();
            task.music.failCount = encryptInfo.getFailCount();

            EKeyUtil.saveEKey(encryptInfo.ekeyData, task.music.musicRid, task.fileFormat, task.eKey);
            MusicQuality quality = task.quality;

            // Music type 5 skips the second cache lookup and always downloads into a fresh
            // strategy temp path.
            if (task.music.getMusicType() == 5) {
                task.tempPath = task.strategy.getTempPath(task);
                step = Step.REALDOWNLOAD;
                processLoop();
                return;
            }

            int playFirst = PlayerManager.getInstance().getCacheStrategy();
            if (task.downType == DownloadProxy.DownType.PLAY) {
                // Same DOWNLOAD_FIRST shortcut as in findFinishedFile, except that the start
                // notice now includes antiStealTime.
                if (playFirst == CacheConcurrencyStrategy.DOWNLOAD_FIRST.ordinal()) {
                    DownloadCache.CacheInfo tryPathInfo = DownloadCache
                            .findFinishedCache(task.music.musicRid, 24);
                    if (tryPathInfo != null) {
                        MusicQuality qualityCache = QualityFactory
                                .fromFormat(tryPathInfo.format);
                        if (hasEquity(task.music, qualityCache)) {
                            task.tempPath = tryPathInfo.path;
                            task.fileFormat = tryPathInfo.format;
                            task.eKey = DownloadCache.getEKey(tryPathInfo.path);
                            totalSize = (int) FileUtils.getFileSize(task.tempPath);
                            if (totalSize > 0) {
                                if (finishDownload() == Step.NOTIFYSUCCESS) {
                                    task.tempPath = task.finalPath;
                                    notifyStart(totalSize, totalSize, task.fileFormat,
                                            DownloadDelegate.DataSrc.LOCAL_FULL, antiStealTime, 0);
                                    Logger.info(logTag,
                                            "playProcess -> onAntiStealingFinished " +
                                                    "play 下载 优先 tempTask.tempPath" +
                                                    task.tempPath);
                                    step = Step.NOTIFYSUCCESS;
                                    processLoop();
                                    return;
                                }
                            }
                        }
                    }
                } else if (playFirst == CacheConcurrencyStrategy.LOCAL_FIRST.ordinal()) {
                    quality = MusicQuality.FLUENT;
                }
            }

            DownloadCache.CacheInfo tryPathInfo = DownloadCache
                    .findCacheByFormat(task.downType, quality, task.tryPlay, task.music.musicRid,
                            task.fileFormat);
            boolean hasCache = false;
            if (tryPathInfo != null) {
                // After anti-stealing, a try-play cache hit is accepted without the range check
                // that findFinishedFile applies.
                if (task.tryPlay) {
                    Logger.info(logTag,
                            "playProcess -> findFinishedFile 防盗链之后TRY == " + tryPathInfo.path);
                    hasCache = true;
                } else if (task.downType == DownloadProxy.DownType.PLAY) {
                    MusicQuality quality1 = QualityFactory
                            .fromFormat(tryPathInfo.format);
                    boolean playKara = task.music.getMusicPlayType() == 2 || task.music
                            .getMusicPlayType() == 3;
                    if (quality1 == MusicQuality.BCMS && !playKara) {
                        hasCache = false;
                    } else if (matchEncryptFormat) {
                        hasCache = QualityFactory.fromFormat(encryptInfo.format) == quality1;
                    } else if (playFirst != 3 || quality1 == null
                            || task.quality.ordinal() == quality1.ordinal()) {
                        hasCache = hasEquity(task.music, quality1);
                    } else {
                        hasCache = false;
                    }
                    Logger.info(logTag,
                            "playProcess -> findFinishedFile 防盗链之后play == " + tryPathInfo.path +
                                    "  " + (quality1 == null ? "空" : quality1));
                } else if (task.downType == DownloadProxy.DownType.SONG) {
                    MusicQuality quality1 = QualityFactory
                            .fromFormat(tryPathInfo.format);
                    // For SONG, a cache is refused only when its quality differs and its format
                    // also differs from the returned one. A cache in exactly the returned format
                    // is therefore kept even if its quality does not map to the request.
                    if ((quality1 == null || task.quality.ordinal() != quality1.ordinal()) && task
                            .fileFormat != tryPathInfo.format) {
                        Logger.info(logTag,
                                "playProcess -> findFinishedFile 防盗链之后下载，存在缓存 音质不同 重新下载 ");
                        hasCache = false;
                    } else {
                        hasCache = true;
                        Logger.info(logTag,
                                "playProcess -> findFinishedFile 防盗链之后song == " + tryPathInfo.path);
                    }
                }
            } else {
                Logger.info(logTag,
                        "playProcess -> findFinishedFile 防盗链之后没有找到缓存");
            }
            if (hasCache) {
                task.tempPath = tryPathInfo.path;
                task.fileFormat = tryPathInfo.format;
                task.eKey = DownloadCache.getEKey(tryPathInfo.path);
                totalSize = (int) FileUtils.getFileSize(task.tempPath);
                // Failure here goes straight to FAILED without trying the network.
                if (totalSize <= 0 || finishDownload() == Step.FAILED) {
                    Logger.d(logTag, "playProcess ->" + StringUtils
                            .format("findFinishedFile task totalSize:%s Step:%s",
                                    new Object[]{totalSize, step}) + "Step.FAILED");
                    step = Step.FAILED;
                    processLoop();
                    return;
                }
                task.tempPath = task.finalPath;
                notifyStart(totalSize, totalSize, task.fileFormat,
                        DownloadDelegate.DataSrc.LOCAL_FULL, antiStealTime, 0);
                step = Step.NOTIFYSUCCESS;
            } else {
                // Deletes other-format copies, then prefers the cache's temp path over the
                // strategy's. When the previous temp path differs from the new one, its cache
                // entry is deleted, so a stale part file is not resumed.
                deleteMismatchedFiles(task);
                String tempPath = DownloadCache.getTempPath(task);
                if (TextUtils.isEmpty(tempPath)) {
                    tempPath = task.strategy.getTempPath(task);
                }
                if (!TextUtils.isEmpty(task.tempPath) && !tempPath.equals(task.tempPath)) {
                    DownloadCache.deleteCache(task.tempPath);
                }

                task.tempPath = tempPath;
                lastPath = tempPath;
                step = Step.REALDOWNLOAD;
            }
            processLoop();
        } else {
            Logger.d(logTag, "playProcess ->  Antistealing failed");
            DownloadDelegate.ErrorCode errorCode2 = DownloadDelegate.ErrorCode.ANTISTEALING_FAILED;
            if (encryptInfo != null) {
                if (encryptInfo.isTokenCheckFailed()) {
                    errorCode2 = DownloadDelegate.ErrorCode.CHECK_TOKEN_FAILED;
                } else if (encryptInfo.isInvalidSid()) {
                    errorCode2 = DownloadDelegate.ErrorCode.CHECK_INVALID_SID;
                } else if (encryptInfo.isOverseasNoCopyright()) {
                    errorCode2 = DownloadDelegate.ErrorCode.OVERSEAS_NOCOPYRIGHT;
                } else if (encryptInfo.isPlayDisabled()) {
                    errorCode2 = DownloadDelegate.ErrorCode.ANTISTEAL_DISABLEPLAYED;
                }
            }
            setError(errorCode2);
            step = Step.FAILED;
            processLoop();
        }
    }

    /**
     * Sends the asynchronous link request with the music, download type, quality and last play
     * path, which is derived from any current temp path. It returns WAITING, and
     * onAntiStealingFinished or onInvalidSid continues the flow.
     */
    private Step antiStealing() {
        Logger.info("kuwolog","测试播放 antiStealing 请求防盗链地址");
        DownloadTask task = this.task;
        if (task == null) {
            Logger.info(logTag, "antiStealing tempTask == null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return Step.FAILED;
        }
        String lastPlayPath = null;
        if (task.tempPath != null) {
            lastPlayPath = DownloadCache.getLastPlayPath(task.tempPath);
        }
        antiStealingRequest = createRequest(task);
        AntiStealingRequest.Params as = new AntiStealingRequest.Params();
        as.music = task.music;
        as.downType = task.downType.ordinal();
        as.quality = task.quality.ordinal();
        as.lastPlayPath = lastPlayPath;
        antiStealingRequest.request(as);
        return Step.WAITING;
    }

    // 按下载类型和歌曲类型选择防盗链请求
    protected AntiStealingRequest createRequest(DownloadTask task) {
        // For PLAY and PREFETCH the choice goes in order: play types 2 or 3 get the karaoke
        // request, then cloud-source play type 1, then try-play, then the plain music request.
        // SONG uses the same order without the karaoke branch. Download types not listed get null.
        AntiStealingRequest request = null;
        if (task == null) {
            return null;
        }
        switch (task.downType) {
            case SONG:
                request = task.music.isNeedPlayCloudSource() && task.music.getMusicPlayType() == 1
                        ? new PlayTypeAntiStealingRequest(this, appContext.getHandler())
                        : task.tryPlay ? new TryPlayAntiStealingRequest(this, appContext.getHandler())
                        : new MusicAntiStealingRequest(this, appContext.getHandler());
                break;
            case PLAY:
            case PREFETCH:
                request = task.music.getMusicPlayType() == 3 || task.music.getMusicPlayType() == 2
                        ? new KaraAntiStealingRequest(this, appContext.getHandler())
                        : task.music.isNeedPlayCloudSource() && task.music.getMusicPlayType() == 1
                        ? new PlayTypeAntiStealingRequest(this, appContext.getHandler())
                        : task.tryPlay ? new TryPlayAntiStealingRequest(this, appContext.getHandler())
                        : new MusicAntiStealingRequest(this, appContext.getHandler());
                break;
            case TYPE_2496:
                request = new AntiStealing2496Request(this, appContext.getHandler());
                break;
            case TYPE_51VOICE:
                request = new Voice51AntiStealingRequest(this, appContext.getHandler());
                break;
            case DOWNMV:
            case VIDEO:
                request = new VideoAntiStealingRequest(this, appContext.getHandler());
                break;
            default:
                break;
        }
        return request;
    }

    /**
     * Keeps the current extra info, so an error set after an HTTP result still carries that
     * result.
     */
    protected void setError(DownloadDelegate.ErrorCode err) {
        setErrorWithInfo(err, errorExtraInfo);
    }

    /**
     * Overwrites both the code and the extra info; cancelAndReset uses it with SUCCESS and null to
     * clear them.
     */
    protected void setErrorWithInfo(DownloadDelegate.ErrorCode err, ErrorExtraInfo extraInfo) {
        this.errorCode = err;
        errorExtraInfo = extraInfo;
        DebugLog.info(logTag, "down failed,err=" + err + " extraInfo: " + extraInfo);
    }

    private void setHttpResult(HttpResult httpResult) {
        this.httpResult = httpResult;
    }

    /**
     * Makes sure the delegate never receives SUCCESS on the failure path. An IO_ERROR becomes
     * NOSPACE when storage is low, and a leftover SUCCESS becomes OTHERS. The finish report has a
     * null path. Without a delegate, nothing is reported and autoStop is not called, so the core
     * is not reset here.
     */
    private Step handleFailed() {
        if (this.errorCode == DownloadDelegate.ErrorCode.IO_ERROR && isLowSpace(16384)) {
            this.errorCode = DownloadDelegate.ErrorCode.NOSPACE;
        }
        if (this.errorCode == DownloadDelegate.ErrorCode.SUCCESS) {
            this.errorCode = DownloadDelegate.ErrorCode.OTHERS;
        }
        if (task != null && task.delegate != null) {
            final DownloadTask tempTask = task;
            final DownloadDelegate.ErrorCode browTempCode = errorCode;
            if (errorExtraInfo == null) {
                if (httpResult != null && httpResult.url != null) {
                    Logger.info(logTag,
                            "downFailed setHttpResult: " + httpResult.url + " t:" +
                                    tempTask.url);
                }
                errorExtraInfo = new ErrorExtraInfo();
                errorExtraInfo.setUrl(tempTask.url);
                errorExtraInfo.setHttpResult(httpResult);
            }
            final ErrorExtraInfo info = errorExtraInfo;
            notifyDelegate(new Notifier() {
                public void execute() {
                    try {
                        tempTask.delegate.DownloadDelegate_Finish(tempTask.taskId, tempTask.downType.ordinal
                                (), browTempCode.ordinal(), null, tempTask.fileFormat, info);
                    } catch (Throwable e) {
                        Logger.e(logTag, " m:downFailed ", e);
                    }
                }
            });
            autoStop();
        }
        return Step.WAITING;
    }

    /**
     * Sends the finish report with SUCCESS and finalPath, then stops. The posted notifier checks
     * step again when it runs, so if a reset has already set step to WAITING, the success report
     * is skipped.
     */
    private Step notifySuccess() {
        final DownloadTask tempTask = task;
        if (tempTask == null) {
            Logger.info(logTag, "downFinish notifySuccess task 为空");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return Step.FAILED;
        }
        if (tempTask.delegate != null) {
            if (errorExtraInfo == null) {
                errorExtraInfo = new ErrorExtraInfo();
                Logger.info(logTag,
                        "notifySuccess setHttpResult: " + httpResult + " t: " + tempTask.url);
                errorExtraInfo.setHttpResult(httpResult);
                errorExtraInfo.setUrl(tempTask.url);
            }
            final ErrorExtraInfo info = errorExtraInfo;
            notifyDelegate(new Notifier() {
                public void execute() {
                    if (step != Step.NOTIFYSUCCESS) {
                        Logger.info(logTag, " notifySuccess currentStep:" + step);
                        return;
                    }
                    try {
                        tempTask.delegate.DownloadDelegate_Finish(tempTask.taskId, tempTask.downType.ordinal
                                (), DownloadDelegate.ErrorCode.SUCCESS.ordinal(), tempTask
                                .finalPath, tempTask.fileFormat, info);
                    } catch (Throwable e) {
                        Logger.e(logTag, " m:notifySuccess ", e);
                    }
                }
            });
            autoStop();
        }
        return Step.WAITING;
    }


    /**
     * Runs the notifier at once on the current thread when the task has no handler; otherwise it
     * posts the notifier to that handler. Nothing is sent while the application is exiting.
     */
    private void notifyDelegate(final Notifier notifier) {
        if (App.isExiting()) {
            return;
        }
        final DownloadTask tempTask = task;

        if (tempTask == null) {
            Logger.info(logTag, "notifyDelegate tempTask == null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return;
        }
        if (tempTask.handler == null) {
            if (notifier != null) {
                notifier.execute();
            }
        } else {
            EventBus.getInstance().post(task.handler, new EventBus.Task() {
                public void call() {
                    if (notifier != null) {
                        notifier.execute();
                    }
                }
            });
        }
    }

    /**
     * Builds new extra info for each call instead of reusing errorExtraInfo, so status reports do
     * not change the error details.
     */
    private void notifyResult(HttpResult httpResult) {
        final DownloadTask tempTask = task;
        if (tempTask == null) {
            Logger.info(logTag, "downFinish notifyResult task 为空");
            return;
        }
        if (tempTask.delegate != null) {
            final ErrorExtraInfo info = new ErrorExtraInfo();
            info.setHttpResult(httpResult);
            notifyDelegate(new Notifier() {
                public void execute() {
                    try {
                        tempTask.delegate.DownloadDelegate_NotifyResult(tempTask.taskId, info);
                    } catch (Throwable e) {
                        Logger.e(logTag, " m:notifyResult ", e);
                    }
                }
            });
        }
    }

    /**
     * Sends the start notice at most once per task. started is set even when there is no delegate,
     * so later paths cannot send a second start.
     */
    private void notifyStart(final int totalSize, final int currentSize, final int fileFormat,
                             final DownloadDelegate.DataSrc dataSrc, final long antiStealingTime,
                             final long startCostTime) {
        final DownloadTask tempTask = task;

        if (tempTask == null) {
            Logger.info(logTag, "notifyStart tempTask == null");
            setError(DownloadDelegate.ErrorCode.OTHERS);
            return;
        }
        if (tempTask.started) {
            return;
        }
        if (tempTask.delegate != null) {
            notifyDelegate(new Notifier() {
                public void execute() {
                    try {
                        tempTask.delegate.DownloadDelegate_Start(tempTask.taskId, tempTask
                                .downType
                                .ordinal(), tempTask.url, tempTask.tempPath, totalSize,
                                currentSize, fileFormat, dataSrc.ordinal(), antiStealingTime,
                                startCostTime);
                    } catch (Throwable e) {
                        Logger.e(logTag, " m:notifyStart ", e);
                    }
                }
            });
        }
        tempTask.started = true;
    }

    /**
     * Estimates speed from the ring of five samples. After the newest size is written, the index
     * moves to the oldest sample, four writes back. For example, newest 600,000 and oldest 400,000
     * give 200,000 × 2 / 5 / 1024 ≈ 78.1. Sizes that went backwards give 0. The posted notifier
     * reads task and the size fields when it runs, not when it is posted.
     */
    private void notifyProgress() {
        if (task == null || task.delegate == null) {
            return;
        }

        // 环形记录最近5次进度，按相隔的两次采样估算速度
        int latestSize = speedSamples[sampleIndex] = currentSize;
        sampleIndex = sampleIndex + 1;
        if (sampleIndex >= 5) {
            sampleIndex = 0;
        }
        speed = (latestSize - speedSamples[sampleIndex]) * 2.0f / 5.0f / 1024.0f;

        if (speed < 0) {
            speed = 0;
        }

        notifyDelegate(new Notifier() {
            @Override
            public void execute() {
                try {
                    task.delegate.DownloadDelegate_Progress(task.taskId, task.downType.ordinal(),
                            totalSize, currentSize, speed);
                } catch (Throwable e) {
                    Logger.e(logTag, " m:notifyDownloadProgress ", e);
                }
            }
        });
    }

    /**
     * Arms the stall check now, and starts the 500 ms timer on the application handler.
     */
    protected void startTimeoutCheck() {
        lastActivityTime = System.currentTimeMillis();
        EventBus.getInstance().post(appContext.getHandler(), new EventBus.Task() {
            public void call() {
                timer.start(500, false);
            }
        });
    }

    /**
     * Each tick reports progress before checking for a stall, so the speed used by checkTimeout is
     * fresh.
     */
    @Override
    public void onTick(ViewScroller viewScroller) {
        notifyProgress();
        checkTimeout();
    }

    /**
     * Positive speed keeps refreshing the activity time. When no bytes have arrived, or speed is
     * 0, for more than 6000 ms, the request is cancelled and a -1000 result is passed to onFailed,
     * which counts it against the single retry. For example, speed stuck at 0 from 0 ms fails on
     * the first tick after 6000 ms.
     */
    private void checkTimeout() {
        if (speed > 0 && lastActivityTime > 0) {
            lastActivityTime = System.currentTimeMillis();
        }
        if ((currentSize == 0 || speed == 0) && isTimeout()) {
            lastActivityTime = 0;
            if (httpRequest != null && !httpRequest.isFinished()) {
                httpRequest.cancel();
                if (httpResult == null) {
                    httpResult = new HttpResult();
                }
                httpResult.code = -1000;
                httpResult.message = "请求数据超时";
                Logger.info(logTag, "请求数据超时: " + httpResult);
                onFailed(httpRequest.getTask(), httpResult);
            }
        }
    }

    /**
     * Maps the current step to its method. WAITING, DOWNPARTFINISH and any other unlisted step
     * yield AUTOSTOP, so a start with neither music nor url left on WAITING ends in autoStop.
     */
    private Step processStep() {
        if (lastStep != step) {
            Logger.info(logTag, "playProcess -> processStep: " + step);
            lastStep = step;
        }
        switch (step) {
            case FIND_FINISHED_FILE:
                return findFinishedFile();
            case FIND_PART_FILE:
                return findPartFile();
            case ANTISTEALING:
                return antiStealing();
            case REALDOWNLOAD:
                return realDownload();
            case DOWNFINISH:
                return finishDownload();
            case NOTIFYSUCCESS:
                return notifySuccess();
            case FAILED:
                return handleFailed();
            case AUTOSTOP:
                return autoStop();
            case DOWNPARTFINISH:
                Logger.info(logTag, "DOWNPARTFINISH");
                break;
            default:
                break;
        }
        return Step.AUTOSTOP;
    }

    /**
     * The decision is passed to DownloadCallbacks with this core.
     */
    @Override
    public boolean isCallbackEnabled() {
        return DownloadCallbacks.isCallbackEnabled(this);
    }

    /**
     * Reads up to the first 50 bytes of the temp file and rejects it when they contain "html",
     * "http" or "style". A null task, or any error opening or reading the file, counts as valid.
     */
    protected boolean checkData() {
        if (task == null) {
            Logger.info(logTag, "notifyDelegate tempTask == null");
            return true;
        }
        try {
            FileInputStream fis = new FileInputStream(new File(task.tempPath));
            try {
                String content = StreamUtils.read(fis, Math.min(fis
                        .available(), 50)).toString();
                DebugLog.debug(logTag, "checkData head is " + content);
                if (content.indexOf("html") != -1 || content.indexOf("http") != -1) {
                    return false;
                } else if (content.indexOf("style") != -1) {
                    return false;
                }
            } finally {
                fis.close();
            }
        } catch (Throwable e) {
            Logger.e(logTag, " m:checkData ", e);
        }
        return true;
    }

    /**
     * The reset runs later on the application handler, so callbacks that arrive before it still
     * see the task. It cancels both requests, marks the task inactive, clears the error and sizes,
     * and leaves step on WAITING for the next start.
     */
    protected void cancelAndReset() {
        EventBus.getInstance().post(appContext.getHandler(), new EventBus.Task() {
            public void call() {
                Logger.info(logTag, "clear");
                timer.stop();
                lastActivityTime = 0;
                if (httpRequest != null) {
                    httpRequest.cancel();
                    httpRequest = null;
                }
                if (antiStealingRequest != null) {
                    antiStealingRequest.cancel();
                }
                if (task != null) {
                    task.active = false;
                    task = null;
                }
                tempFile = null;
                setErrorWithInfo(DownloadDelegate.ErrorCode.SUCCESS, null);
                setHttpResult(null);
                totalSize = 0;
                currentSize = 0;
                step = Step.WAITING;
                busy = false;
            }
        });
    }

    /**
     * For source type 5 the handler may supply a strategy; when it returns null, or for any other
     * source, the factory picks one by download type.
     */
    protected DownloadStrategy createPolicy(@NonNull DownloadTask task) {
        DownloadStrategy strategy = null;
        if (task.getSourceType() == 5) {
            SourceHandler handler = SourceHandlers
                    .get(5);
            if (handler != null) {
                strategy = handler.createStrategy(task);
            }
        }
        if (strategy == null){
            return DownloadStrategyFactory.createStrategy(task.downType);
        }
        return strategy;
    }

    /**
     * 根据任务的来源类型和下载类型获取命令字，用于统计数据
     */
    protected CommandWord getCommandWord(@NonNull DownloadTask task)
    {
        // Source type 5 only has TS variants for PLAY, PREFETCH and SONG, so its other types fall
        // back to OTHER. Other sources also map TYPE_2496 and TYPE_51VOICE. For example, a
        // PREFETCH task of source type 5 gets CDN_PREFETCH_TS.
        CommandWord commandWord = CommandWord.OTHER;
        if(task.getSourceType() == 5)
        {
            if(task.downType == DownloadProxy.DownType.PLAY)
            {
                commandWord = CommandWord.CDN_PLAY_TS;
            }
            else if(task.downType == DownloadProxy.DownType.PREFETCH)
            {
                commandWord = CommandWord.CDN_PREFETCH_TS;
            }
            else if(task.downType == DownloadProxy.DownType.SONG)
            {
                commandWord = CommandWord.CDN_DOWNLOAD_TS;
            }
        }
        else
        {
            if(task.downType == DownloadProxy.DownType.PLAY)
            {
                commandWord = CommandWord.CDN_PLAY;
            }
            else if(task.downType == DownloadProxy.DownType.PREFETCH)
            {
                commandWord = CommandWord.CDN_PREFETCH;
            }
            else if(task.downType == DownloadProxy.DownType.SONG)
            {
                commandWord = CommandWord.CDN_DOWN;
            }
            else if(task.downType == DownloadProxy.DownType.TYPE_2496)
            {
                commandWord = CommandWord.CDN_2496;
            }
            else if(task.downType == DownloadProxy.DownType.TYPE_51VOICE)
            {
                commandWord = CommandWord.CDN_51;
            }
        }
        return commandWord;
    }

    /**
     * A configured SD limit above 0 is read as MiB and ignores limitBlock. Otherwise the threshold
     * is 5 MiB plus limitBlock, so a limitBlock of 1,048,576 gives 6,291,456 bytes. A missing root
     * path also counts as low space.
     */
    private boolean isLowSpace(int limitBlock) {
        StorageMonitor.getInstance().refresh();
        int sdLimit = FileUtils.getSdLimit();
        if (sdLimit > 0) {
            sdLimit *= 1024 * 1024;
        } else {
            sdLimit = (5 * 1024 * 1024) + limitBlock;
        }
        if (TextUtils.isEmpty(PathUtil.getRootPath(0))) {
            DebugLog.info(logTag, "rootPath is null");
            return true;
        }

        if (FileUtils.getAvailableSize() < sdLimit) {
            return true;
        }
        return false;
    }

    /**
     * The task is over its limit when the StorageLimitChecker refuses it, when root path 2 is
     * missing, or when that folder's size reaches the download limit. A limit of 0 or less
     * disables the size check, and an error while measuring is logged and counts as within limit.
     */
    private boolean isOutOfLimitSpace() {
        StorageLimitChecker.getInstance().setTask(task);
        if (!StorageLimitChecker.getInstance().isWithinLimit()) {
            return true;
        }
        String rootPath = PathUtil.getRootPath(2);
        if (TextUtils.isEmpty(rootPath)) {
            DebugLog.info(logTag, "rootPath is null");
            return true;
        }
        File root = new File(rootPath);
        try {
            long size = FileUtils.getDirSize(root);
            long local = PlayerManager.getInstance().getDownloadLimit();
            if (local > 0 && size >= local) {
                return true;
            }
        } catch (Exception e) {
            Logger.e(logTag, " m:isOutLimitSpace ", e);
        }
        return false;
    }

    /**
     * Returns the live task, which becomes null once a posted reset has run.
     */
    protected DownloadTask getTask() {
        return task;
    }
}
