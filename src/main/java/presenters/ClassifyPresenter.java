/*
 * Loads the book categories through PrineDorApi for ClassifyView, reporting loading first and then
 * the list or an error state.
 */
package presenters;

import app.prinedor.PrineDorApi;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.ClassifyBean;
import contract.ClassifyView;
import presenter.BasePresenter;

/**
 * Loads the book categories.
 */
public class ClassifyPresenter extends BasePresenter<ClassifyView> {

    public void requestData() {
        if (getView() != null) {
            getView().onLoading();
        }
        PrineDorApi.getClassifyList((error, list) -> {
            ClassifyView view = getView();
            if (view == null) {
                return;
            }
            if (error != null) {
                view.onError(mapErrorCode(error.code));
            } else if (list == null || list.isEmpty()) {
                // A null or empty list without an error is reported as the empty state.
                view.onError(STATE_EMPTY);
            } else {
                // Wraps the plain list in a KwList whose total is the list size, so twelve
                // categories give a total of 12.
                KwList<ClassifyBean> kwList = new KwList<>();
                kwList.setList(list);
                kwList.setTotal(list.size());
                view.onSuccess(kwList);
            }
        });
    }
}
