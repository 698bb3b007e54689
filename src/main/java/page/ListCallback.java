package page;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;

/**
 * The screen a MusicListPresenter loads songs for: it gets each page, or the error code.
 */
public interface ListCallback {
    void onLoadError(int errorCode);

    void onLoadSuccess(KwList<Music> data);
}
