package contract;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import mvp.BaseView;

/**
 * The audiobook page: the book, its charge info and whether the user has collected it.
 */
public interface TingShuAlbumDetailView extends BaseView {

    void onLoading();

    void onBookInfo(BookBean book);

    /**
     * @param errorNo the book service's error code; 30000 means no network
     */
    void onLoadError(int errorNo);

    void onChargeInfo(BookChargeInfo chargeInfo);

    void onChargeInfoError(int errno);

    void onCollectState(boolean collect);
}
