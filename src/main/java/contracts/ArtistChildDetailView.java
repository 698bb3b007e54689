package contracts;

import cn.zenrevik.base.bean.quku.ArtistInfo;
import mvp.ListDataView;

/**
 * The artists of one category, one page at a time (onListLoaded).
 */
public interface ArtistChildDetailView extends ListDataView<ArtistInfo> {

    void onLoadStarted();

    /**
     * A failed page: 2 no network, 3 empty, anything else a server error.
     */
    void onLoadFinished(int code);
}
