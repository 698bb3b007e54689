package contract;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import mvp.BaseView;

/**
 * The song list of an album, one page at a time.
 */
public interface AlbumDetailView extends BaseView {

    void onLoadSuccess(KwList<Music> page);

    /**
     * @param errorCode 2 no network, 3 empty, anything else a server error
     */
    void onLoadError(int errorCode);
}
