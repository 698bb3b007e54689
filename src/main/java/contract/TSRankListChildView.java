package contract;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.BookBean;
import mvp.BaseView;

/**
 * The books of one rank list.
 */
public interface TSRankListChildView extends BaseView {

    void onBooksLoaded(KwList<BookBean> data);

    /** @param code 2 no network, 3 empty, anything else a server error */
    void onLoadError(int code);
}
