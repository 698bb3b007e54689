package page;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.SongListInfo;
import mvp.MvpView;

/**
 * A grid of song lists loaded page by page: found by a search, or the user's collected ones.
 */
public interface LocalSongListView extends MvpView {

    /** A page failed: 2 no network, 3 nothing found, 6 logged out, others a server error. */
    void updateStatusView(int errorCode);

    /** The next page, with the total number of lists. */
    void onSongListLoaded(KwList<SongListInfo> list);
}
