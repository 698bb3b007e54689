/*
 * Declares the chapter download operations: queueing chapters after a charge check, starting,
 * pausing and deleting tasks, and looking up tasks, chapters and books.
 */
package app.download;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import task.DownloadTask;

import java.util.List;

public interface DownloadController {


    boolean deleteFinishedTasksByBookId(long bookId);

    boolean deleteTask(DownloadTask task);

    boolean deleteTasksByType(int type);

    boolean pauseTask(DownloadTask task);

    void startTask(DownloadTask task, boolean isAuto);

    void startTaskWithVipCheck(DownloadTask task, boolean resetAutoStart, BookBean book, ChapterBean chapter);

    void init();

    List<ChapterBean> getChapters(long bookId);

    ChapterBean getChapterOfTask(DownloadTask task);

    List<DownloadTask> getPendingTasks();

    /**
     * DownloadTaskManager returns -100 for a chapter already finished and otherwise 0 once the
     * charge check is requested.
     */
    int addTask(BookBean book, ChapterBean chapter, boolean vipCheck);

    DownloadTask getFinishedTask(long chapterId);

    DownloadTask getTask(long chapterId);

    List<BookBean> getBooks();

}
