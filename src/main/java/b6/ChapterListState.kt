package b6

import cn.zenrevik.bean.RecentBean

/**
 * The recent chapter list's state: 1 loading, 2 loaded (chapters null or the loaded entries).
 */
data class ChapterListState(val status: Int, val chapters: List<RecentBean>?)
