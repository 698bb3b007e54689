package mvp;

import cn.zenrevik.base.bean.KwList;

/**
 * A view that takes a list one page at a time.
 */
public interface ListDataView<D> extends BaseView {

    void onListLoaded(KwList<D> data);
}
