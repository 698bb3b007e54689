package contract;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.BookBean;
import mvp.ListDataView;

/**
 * The books of one sub-category.
 */
public interface ClassifyDetailView extends ListDataView<BookBean> {

    void onLoading();

    void onSuccess(KwList<BookBean> kwList);

    /** @param errorType 2 no network, 3 empty, anything else a server error */
    void onError(int errorType);
}
