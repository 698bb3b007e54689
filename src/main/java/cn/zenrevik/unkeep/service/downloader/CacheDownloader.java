package cn.zenrevik.unkeep.service.downloader;

import android.os.Handler;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.p2p.EKeyUtil;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;
import core.AppCore;
import logging.Logger;
import message.MessageHandler;
import tasks.DownloadTask;

/**
 * The download service's downloaders, one per group. Each runs its tasks one after another through
 * its own DownloadCore on the download thread; the tasks' delegates hear start, progress and finish.
 */
public final class CacheDownloader implements DownloadCore.TaskCallback {

    private static final String TAG = "CacheDownloader";
    private static final Map<DownloadProxy.DownGroup, CacheDownloader> DOWNLOADERS =
            new EnumMap<>(DownloadProxy.DownGroup.class);
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static volatile MessageHandler provider;
    private static volatile String downloadDir;

    private final MessageHandler thread;
    private final DownloadCore core;
    /** Touched on the download thread only, like current. */
    private final LinkedList<DownloadTask> waiting = new LinkedList<>();
    private DownloadTask current;

    private CacheDownloader(DownloadProxy.DownGroup group, MessageHandler thread) {
        this.thread = thread;
        this.core = new DownloadCore(thread, this, group.name());
    }

    /** The download thread all downloaders run on. */
    public static void init(MessageHandler handler) {
        provider = handler;
    }

    /** A folder where play caches are also kept and looked up. */
    public static void setDownloadDir(String dir) {
        downloadDir = dir;
    }

    static String downloadDir() {
        return downloadDir;
    }

    public static synchronized CacheDownloader getDownloader(DownloadProxy.DownGroup group) {
        CacheDownloader downloader = DOWNLOADERS.get(group);
        if (downloader == null) {
            if (provider == null) {
                AppCore.INSTANCE.init();
                provider = AppCore.INSTANCE.getDownloadProvider();
            }
            downloader = new CacheDownloader(group, provider);
            DOWNLOADERS.put(group, downloader);
        }
        return downloader;
    }

    /**
     * Queues a download of the song at quality; the delegate is told on handler (directly when
     * null). Returns the task's id, which the delegate's calls carry.
     */
    public int startDownload(Music music, DownloadProxy.DownType type, MusicQuality quality,
                             AIDLDownloadDelegate delegate, Handler handler) {
        final DownloadTask task = new DownloadTask();
        task.taskId = NEXT_ID.getAndIncrement();
        task.music = music;
        task.downType = type;
        task.quality = quality == null ? MusicQuality.AUTO : quality;
        task.delegate = delegate;
        task.handler = handler;
        task.bitrate = task.quality.getBitrate();
        ((download.DownloadTask) task).fileFormat = EKeyUtil.checkFormat(task.bitrate, "");
        Logger.info(TAG, "startDownload " + task.taskId + " rid:" + (music == null ? 0 : music.musicRid) + " " + type);
        thread.getHandler().post(() -> {
            waiting.add(task);
            startNext();
        });
        return task.taskId;
    }

    /** Drops the task with this id, stopping it when it runs. */
    public static void cancel(final int taskId) {
        forEach(downloader -> downloader.remove(task -> task.taskId == taskId));
    }

    /** Drops every task of the song. */
    public static void cancelMusic(final long rid) {
        forEach(downloader -> downloader.remove(task -> task.music != null && task.music.musicRid == rid));
    }

    /** Drops every task of every downloader. */
    public static void stop() {
        forEach(downloader -> downloader.remove(task -> true));
    }

    private interface Action {
        void run(CacheDownloader downloader);
    }

    private interface Match {
        boolean test(DownloadTask task);
    }

    private static synchronized void forEach(Action action) {
        for (final CacheDownloader downloader : DOWNLOADERS.values()) {
            downloader.thread.getHandler().post(() -> action.run(downloader));
        }
    }

    private void remove(Match match) {
        for (Iterator<DownloadTask> it = waiting.iterator(); it.hasNext(); ) {
            if (match.test(it.next())) {
                it.remove();
            }
        }
        if (current != null && match.test(current)) {
            Logger.info(TAG, "stop " + current.taskId);
            core.stopDownload();
            current = null;
            // The core resets itself in a task it posts; the next download starts after it.
            thread.getHandler().post(this::startNext);
        }
    }

    private void startNext() {
        if (current != null || waiting.isEmpty()) {
            return;
        }
        current = waiting.poll();
        core.start(current);
    }

    @Override
    public void onTaskReady(final DownloadTask task) {
        // DownloadCore posts its reset right after this call, so the next task is started by a
        // task posted behind that reset.
        thread.getHandler().post(() -> thread.getHandler().post(() -> {
            if (current == task) {
                current = null;
            }
            startNext();
        }));
    }
}
