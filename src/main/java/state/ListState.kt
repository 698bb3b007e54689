package state

import cn.zenrevik.base.bean.KwList
import cn.zenrevik.base.bean.Music
import cn.zenrevik.kwmusiccar.ui.bean.UIState

/**
 * One state of an online song list page: the load outcome, the songs loaded so far, the error
 * code of a failed load and whether it was a load of a further page.
 */
data class ListState(
    val state: UIState = UIState.LOADING,
    val list: KwList<Music>? = null,
    val errorCode: Int = 0,
    val isLoadMore: Boolean = false
)
