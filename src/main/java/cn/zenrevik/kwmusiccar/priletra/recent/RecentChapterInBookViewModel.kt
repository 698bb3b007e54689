/*
 * Publishes, for one book, the most recent chapter record paired with a playback status through a
 * replaying shared flow. Construction registers a player-state listener and runs a first fetch
 * with the current status. Afterwards, each PLAYING, PAUSE or STOP event whose content type is 4
 * triggers a new fetch. Every fetch replaces the previous one, so only the latest result is
 * emitted. onCleared unregisters the listener.
 */
package cn.zenrevik.kwmusiccar.priletra.recent

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import chapterplay.ChapterManager
import cn.zenrevik.mod.playcontrol.PlayerState
import cn.zenrevik.mod.playcontrol.PlayerStateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recentchapter.ChapterResponse
import app.lanvotec.LanvoTecManager

class RecentChapterInBookViewModel(val bookId: Long) : ViewModel() {
    
    companion object {
        // 提供一个 Factory，用于在 Fragment 中创建 ViewModel
        fun createFactory(bookId: Long): ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds this class for the given bookId, so
            // it must only be requested for RecentChapterInBookViewModel.
            return object : ViewModelProvider.Factory {
                @SuppressLint("un_safe_cast_issue")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return RecentChapterInBookViewModel(bookId) as T
                }
            }
        }
    }
    
    /**
     * replay = 1 keeps the latest response, so a collector that arrives after the fetch still
     * receives it.
     */
    private val mutableFlow = MutableSharedFlow<ChapterResponse>(replay = 1)
    private var fetchJob: Job? = null
    /**
     * Lazily starts collecting upstream only when the first subscriber appears, then keeps sharing
     * for the whole viewModelScope.
     */
    val chapterFlow: SharedFlow<ChapterResponse> = mutableFlow.shareIn(
        scope = viewModelScope, started = SharingStarted.Lazily, replay = 1
    )
    
    /**
     * Other statuses and content types are ignored, so they never start a fetch.
     */
    private val playerListener = PlayerStateManager.PlayerStateListener { state ->
        // 只响应内容类型为 4 的播放状态变化
        if (state.playContent.contentType != 4) return@PlayerStateListener
        when (state.playStatus) {
            PlayerState.Status.PLAYING, PlayerState.Status.PAUSE, PlayerState.Status.STOP ->
                fetchChapterListByBookId(state.playStatus)
            else -> {}
        }
    }
    
    init {
        PlayerStateManager.getInstance().addPlayerStateListener(playerListener)
        val status = PlayerStateManager.getInstance().playerState.playStatus
        fetchChapterListByBookId(status)
    }
    
    private fun fetchChapterListByBookId(status: PlayerState.Status) {
        // Each call cancels the previous fetch, so only the latest request emits.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            // 在 IO 线程查询该书的最近播放记录
            val recentBean = withContext(Dispatchers.IO) {
                // firstOrNull yields null when the book has no record, which forces INIT below.
                LanvoTecManager.getInstance().getRecentBooksById(bookId).firstOrNull()
            }
            val chapter = ChapterManager.getInstance().chapter
            // The incoming status is kept only when a chapter is loaded, repeatMode is 4, and the
            // loaded chapter's mRid equals the record's chapterId. For example, mRid 10, chapterId
            // 10, repeatMode 4 and PAUSE give PAUSE. With mRid 11 the result is INIT.
            val newStatus = if (
                chapter != null
                && PlayerStateManager.getInstance().playerState.repeatMode == 4
                && recentBean != null
                && chapter.mRid == recentBean.chapterId
            ) {
                status ?: PlayerState.Status.INIT
            } else {
                PlayerState.Status.INIT
            }
            val response = ChapterResponse(newStatus, recentBean)
            mutableFlow.emit(response)
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        // Without this, the singleton manager would keep calling into a cleared ViewModel.
        PlayerStateManager.getInstance().removePlayerStateListener(playerListener)
    }
}
