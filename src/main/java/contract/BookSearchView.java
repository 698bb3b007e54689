package contract;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.BookBean;
import mvp.ListDataView;

/**
 * The books a search found.
 */
public interface BookSearchView extends ListDataView<BookBean> {

    void onDataLoaded(KwList<BookBean> data);

    /** @param errorCode 2 no network, 3 nothing found, anything else a server error */
    void onLoadFinished(int errorCode);
}
