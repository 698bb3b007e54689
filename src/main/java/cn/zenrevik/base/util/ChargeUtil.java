package cn.zenrevik.base.util;

import java.util.List;

import app.charge.ChapterChargeTask;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.service.PlayDelegate;

/**
 * The charge check of book chapters, from each chapter's pay type (0 charged and not bought,
 * 1 free, 2 bought, 3 free for the book VIP). Billing is not rebuilt: nothing is bought and no one
 * holds the book VIP here, so a charged chapter stays charged.
 */
public final class ChargeUtil {

    /** Where a chapter charge was started from. */
    public enum TsChargeEntrance {
    }

    private ChargeUtil() {
    }

    /**
     * Whether the chapter plays and downloads as it is, free or bought (the book player shows a
     * plain 下载 for it); else it must be paid for, bought or by the book VIP.
     */
    public static boolean isChargeable(ChapterBean chapter) {
        return chapter == null || chapter.mPayType == 1 || chapter.mPayType == 2;
    }

    /**
     * Goes on with the task's chapters when none of them must be paid for; else tells the task
     * which payment the first such chapter needs.
     */
    public static void checkCharge(ChapterChargeTask task) {
        List<ChapterBean> chapters = task.getChapters();
        for (ChapterBean chapter : chapters) {
            if (!isChargeable(chapter)) {
                task.playByPay(chapter.mPayType == 3 ? PlayDelegate.ErrorCode.VIP : PlayDelegate.ErrorCode.SONG);
                return;
            }
        }
        task.resume(chapters);
    }
}
