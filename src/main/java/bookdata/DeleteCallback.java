package bookdata;

import java.util.List;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.RecentBean;

/**
 * Told how deleting recent books ended: the recent books left with their books, or why it failed.
 */
public interface DeleteCallback {
    void onSuccess(List<RecentBean> recentList, List<BookBean> bookBeans);

    void onFail(int code, String message);
}
