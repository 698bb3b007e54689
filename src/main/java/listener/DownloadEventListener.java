package listener;

import java.util.List;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.ChapterBean;
import task.DownloadTask;

/**
 * Observer of chapter downloads. DownloadTaskManager reports through the five notify calls; each
 * hands the event on to the callbacks that screens override (all empty by default).
 */
public interface DownloadEventListener extends MessageData {

    /** A task was deleted. */
    default void notifyTaskDeleted(DownloadTask task) {
        onTaskRemoved(task);
        onTaskAdded(task);
        onDownloadAdded(task);
        onTaskChanged(task);
    }

    /** Tasks were removed, or the list changed otherwise. */
    default void notifyTasksRemoved(List<DownloadTask> tasks) {
        onTasksRemoved(tasks);
        onTaskListChanged(tasks);
        onDownloadsChanged(tasks);
        onTasksUpdated(tasks);
        onTasksAdded(tasks);
    }

    /** A chapter could not be queued or downloaded: code and hint tell why (100 is success). */
    default void notifyChapterError(ChapterBean chapter, int code, String message) {
        onChapterStateChanged(chapter, code, message);
        onChapterResult(chapter, code, message);
        onDownloadError(chapter, code, message);
        onChapterError(chapter, code, message);
        onSingleAddResult(chapter, code, message);
    }

    default void notifyProgressChanged(DownloadTask task) {
        onTaskProgress(task);
        onDownloadStarted(task);
        onTaskPaused(task);
    }

    /** The task's state changed (started, paused, failed, finished...). */
    default void notifyTaskUpdated(DownloadTask task) {
        onTaskStateChanged(task);
        onTaskFinished(task);
        onDownloadFinished(task);
    }

    default void onTaskRemoved(DownloadTask task) {
    }

    default void onTaskAdded(DownloadTask task) {
    }

    default void onDownloadAdded(DownloadTask task) {
    }

    default void onTaskChanged(DownloadTask task) {
    }

    default void onTasksRemoved(List<DownloadTask> tasks) {
    }

    default void onTaskListChanged(List<DownloadTask> tasks) {
    }

    default void onDownloadsChanged(List<DownloadTask> tasks) {
    }

    default void onTasksUpdated(List<DownloadTask> tasks) {
    }

    default void onTasksAdded(List<DownloadTask> tasks) {
    }

    default void onChapterStateChanged(ChapterBean chapter, int code, String message) {
    }

    default void onChapterResult(ChapterBean chapter, int code, String message) {
    }

    default void onDownloadError(ChapterBean chapter, int code, String message) {
    }

    default void onChapterError(ChapterBean chapter, int code, String message) {
    }

    default void onSingleAddResult(ChapterBean chapter, int code, String message) {
    }

    default void onTaskProgress(DownloadTask task) {
    }

    default void onDownloadStarted(DownloadTask task) {
    }

    default void onTaskPaused(DownloadTask task) {
    }

    default void onTaskStateChanged(DownloadTask task) {
    }

    default void onTaskFinished(DownloadTask task) {
    }

    default void onDownloadFinished(DownloadTask task) {
    }
}
