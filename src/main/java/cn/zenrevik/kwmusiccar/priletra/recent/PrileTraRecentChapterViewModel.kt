/*
 * Keeps the latest young-mode recent book and its play status in a shared flow for the page to
 * collect. Creating it registers a player listener and starts a first fetch. Each fetch reads the
 * recent list on the IO dispatcher, compares it with ChapterManager's current chapter, and emits a
 * ChapterResponse. Clearing the view model removes the listener.
 */
package cn.zenrevik.kwmusiccar.priletra.recent

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lanvotec.LanvoTecManager
import chapterplay.ChapterManager
import cn.zenrevik.mod.playcontrol.PlayerState
import cn.zenrevik.mod.playcontrol.PlayerStateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recentchapter.ChapterResponse

/**
 * The young mode's most recently played book with its play status, fetched again whenever the
 * audiobook player (content type 4) plays, pauses or stops.
 */
class PrileTraRecentChapterViewModel : ViewModel() {

    companion object {
        /**
         * The factory builds a new instance whatever class is asked for, so it suits only this
         * view model.
         */
        fun factory(): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @SuppressLint("un_safe_cast_issue")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return PrileTraRecentChapterViewModel() as T
                }
            }
        }
    }

    /**
     * With replay 1, a collector that arrives late still gets the last response at once.
     */
    private val mutableFlow = MutableSharedFlow<ChapterResponse>(replay = 1)
    val chapterFlow: SharedFlow<ChapterResponse> = mutableFlow
    private var fetchJob: Job? = null

    /**
     * Only audiobook content (type 4) gets through; other statuses such as buffering cause no
     * fetch.
     */
    private val playerListener = PlayerStateManager.PlayerStateListener { state ->
        if (state.content?.contentType != 4) return@PlayerStateListener
        when (state.status) {
            PlayerState.Status.PLAYING, PlayerState.Status.PAUSE, PlayerState.Status.STOP -> fetch(state.status)
            else -> {}
        }
    }

    init {
        PlayerStateManager.getInstance().addPlayerStateListener(playerListener)
        // Fetching once with the current status means the flow has a value before any player
        // change.
        fetch(PlayerStateManager.getInstance().playerState.status)
    }

    private fun fetch(status: PlayerState.Status?) {
        // Cancelling the running fetch means only the newest request emits, so an older answer
        // cannot overwrite a newer one.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            val recentBean = withContext(Dispatchers.IO) {
                // This takes the first recent entry with category 1, or null when there is none.
                LanvoTecManager.getInstance().getRecentPlayed().firstOrNull { it.categoryId == 1 }
            }
            val chapter = ChapterManager.getInstance().chapter
            // The player's status is kept only when the loaded chapter is the recent book's
            // chapter; a different or missing chapter reports INIT. For example, chapter 7 playing
            // and recent chapter 7 gives PLAYING, while recent chapter 8 gives INIT.
            val newStatus = if (chapter != null && recentBean != null && chapter.mRid == recentBean.chapterId) {
                status ?: PlayerState.Status.INIT
            } else {
                PlayerState.Status.INIT
            }
            mutableFlow.emit(ChapterResponse(newStatus, recentBean))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Removing the listener stops PlayerStateManager from keeping this view model after it is
        // cleared.
        PlayerStateManager.getInstance().removePlayerStateListener(playerListener)
    }
}
