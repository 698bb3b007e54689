package app.lanvotec;

import java.util.List;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import task.DownloadTask;

/**
 * Where chapter downloads are kept between runs, with the chapters and books they belong to.
 */
public interface DownloadStore {

    /** Keeps a new task; returns its row id, 0 or less when it could not be kept. */
    long insertTask(BookBean book, ChapterBean chapter, DownloadTask task);

    /** Saves the task's state, progress and file; false when the task is not kept. */
    boolean updateTask(DownloadTask task);

    void deleteTask(long chapterId);

    List<DownloadTask> getFinishedTasks();

    List<DownloadTask> getPendingTasks();

    List<DownloadTask> getFinishedTasksByBookId(long bookId);

    /** The downloaded chapters of the book, in chapter order. */
    List<ChapterBean> getChapters(long bookId);

    ChapterBean getChapter(long chapterId);

    /** The books that have downloaded chapters. */
    List<BookBean> getBooks();
}
