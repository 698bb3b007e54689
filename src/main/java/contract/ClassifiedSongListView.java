package contract;

import java.util.List;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import mvp.BaseView;

/**
 * The song list categories, one list of song lists per category.
 */
public interface ClassifiedSongListView extends BaseView {

    void onSuccess(List<KwList<CategoryListInfo>> lists);

    /**
     * @param state 3 nothing found, 2 no network, anything else loading
     */
    void showLoadState(int state);

    void hideLoading();
}
