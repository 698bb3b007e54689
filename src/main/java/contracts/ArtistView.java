package contracts;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import mvp.BaseView;

/**
 * The artist categories page.
 */
public interface ArtistView extends BaseView {

    void onLoadStarted();

    void onCategoriesLoaded(KwList<ArtistCategoryInfo> data);

    /**
     * @param code 2 no network, 3 empty, anything else a server error
     */
    void onLoadError(int code);

    void onLoadFinished(int code);
}
