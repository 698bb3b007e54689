package contract;

import java.util.List;

import cn.zenrevik.bean.BookBean;
import mvp.BaseView;

/**
 * The books like a given book.
 */
public interface SimilarListView extends BaseView {

    void onSuccess(List<BookBean> books);

    /**
     * @param code 2 no network, 3 empty, anything else a server error
     */
    void onLoadError(int code);
}
