package model;

import cn.zenrevik.bean.ChapterBean;
import task.DownloadTask;

/**
 * One row of the chapter download list: the task and the chapter it fetches.
 */
public class DownloadItem {
    private DownloadTask task;
    private ChapterBean chapter;

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public ChapterBean getChapter() {
        return chapter;
    }

    public void setChapter(ChapterBean chapter) {
        this.chapter = chapter;
    }
}
