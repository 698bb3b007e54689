package page;

import java.util.List;

import cn.zenrevik.bean.BookBean;
import mvp.BaseView;

/**
 * The user's collected books, a page at a time.
 */
public interface BookResultView extends BaseView {

    void onSuccess(List<BookBean> books);

    /** @param errorType 2 no network, 3 empty, anything else a server error */
    void onLoadError(int errorType);
}
