package presenters;

import app.prinedor.PrineDorApi;
import cn.zenrevik.bean.SubClassifyBean;
import contract.ClassifyDetailView;
import presenter.BasePresenter;

/**
 * Loads the books of a sub-category a page at a time.
 */
public class ClassifyDetailPresenter extends BasePresenter<ClassifyDetailView> {

    /** The server's default order of a category's books. */
    private static final int SORT_DEFAULT = 0;

    public void requestBooks(SubClassifyBean subClassify, int page, int pageSize) {
        if (getView() != null) {
            getView().onLoading();
        }
        PrineDorApi.getPagedBooks(page, pageSize, subClassify.id, SORT_DEFAULT, (error, books) -> {
            ClassifyDetailView view = getView();
            if (view == null) {
                return;
            }
            if (error != null || books == null) {
                view.onError(mapErrorCode(error == null ? STATE_SERVER : error.code));
            } else {
                view.onSuccess(books);
            }
        });
    }
}
