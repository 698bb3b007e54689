/*
 * Holds one page of a book's chapters along with the chapter count of the whole book.
 */
package cn.zenrevik.bean.online;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.bean.ChapterBean;

/**
 * One page of a book's chapters, with the book's chapter total.
 */
public class ChapterListInfo {
    /**
     * The whole book's count, which can exceed the size of this page's list.
     */
    private int total;
    /**
     * Starts empty, so the getter is not null unless setChapterBeans is passed null.
     */
    private List<ChapterBean> chapterBeans = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ChapterBean> getChapterBeans() {
        return chapterBeans;
    }

    public void setChapterBeans(List<ChapterBean> chapterBeans) {
        this.chapterBeans = chapterBeans;
    }
}
