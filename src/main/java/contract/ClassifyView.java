package contract;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.ClassifyBean;
import mvp.ListDataView;

/**
 * The book categories page.
 */
public interface ClassifyView extends ListDataView<ClassifyBean> {

    void onLoading();

    void onSuccess(KwList<ClassifyBean> kwList);

    /** @param errorType 2 no network, 3 empty, anything else a server error */
    void onError(int errorType);
}
