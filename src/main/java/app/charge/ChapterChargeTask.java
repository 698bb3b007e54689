/*
 * Bundles a book, the chapters a charge concerns and an optional charge entrance. Subclasses
 * supply the reactions to net failure, paid playback, resuming and batch download. The two public
 * constructors set position to 0; only the protected one takes a position.
 */
package app.charge;

import cn.zenrevik.base.util.ChargeUtil;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.service.PlayDelegate.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public abstract class ChapterChargeTask {

    private boolean enabled = true;

    public final BookBean book;

    public final int position;
    /**
     * Public and mutable, so callers can change the chapters after construction.
     */
    public List<ChapterBean> chapters = new ArrayList<>();
    /**
     * Null until setChargeEntrance is called.
     */
    private ChargeUtil.TsChargeEntrance chargeEntrance;

    public ChapterChargeTask(BookBean bookBean, List<ChapterBean> chapters) {
        this.book = bookBean;
        // Copies the given chapters into the task's own list; a null list makes addAll throw.
        this.chapters.addAll(chapters);
        this.position = 0;
    }

    public ChapterChargeTask(BookBean bookBean, ChapterBean chapter) {
        this.book = bookBean;
        this.chapters.add(chapter);
        this.position = 0;
    }

    protected ChapterChargeTask(BookBean book, ChapterBean chapter, int position) {
        this.book = book;
        this.chapters.add(chapter);
        this.position = position;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public abstract void netFailed();

    public abstract void playByPay(ErrorCode errorCode);

    public abstract void resume(List<ChapterBean> list);

    public abstract void batchDown(List<ChapterBean> list);

    public List<ChapterBean> getChapters() {
        return chapters;
    }

    public ChargeUtil.TsChargeEntrance getChargeEntrance() {
        return chargeEntrance;
    }

    public void setChargeEntrance(ChargeUtil.TsChargeEntrance entrance) {
        this.chargeEntrance = entrance;
    }
}
