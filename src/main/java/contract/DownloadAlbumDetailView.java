package contract;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import mvp.MvpView;

/**
 * The page of a downloaded audiobook: the book, its charge info and whether it is collected.
 */
public interface DownloadAlbumDetailView extends MvpView {

    /** The book's charge info; null when it could not be had. */
    void showChargeInfo(BookChargeInfo chargeInfo);

    void onChapterCountChanged(int count);

    /** A request of the page has ended, with or without a result. */
    void onRefreshComplete();

    void setBookBean(BookBean bookBean);

    /** The book's details are in; count is its number of chapters. */
    void onAlbumLoaded(int count);

    void onCollectStateChanged(boolean collected);
}
