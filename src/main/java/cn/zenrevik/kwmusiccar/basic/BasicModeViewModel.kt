/*
 * Holds the basic-mode song lists for the UI: the billboard list sits in a state flow that keeps
 * its latest value, while search results go out as one-off events on a shared flow. Both requests
 * share one job slot, so starting either cancels whichever request is still running.
 */
package cn.zenrevik.kwmusiccar.basic

import logging.Logger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.zenrevik.base.bean.Music
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class BasicModeViewModel : ViewModel() {
    private var job: Job? = null
    private val tag = "BasicModeViewModel"
    private val musicState: MutableStateFlow<List<Music>> = MutableStateFlow(mutableListOf())
    val musicFlow = musicState.stateIn(viewModelScope, SharingStarted.Lazily, musicState.value)

    /**
     * There is no replay buffer, so results emitted while nothing collects are dropped.
     */
    private val searchEvents = MutableSharedFlow<List<Music>>()
    val sharedSearchEvents = searchEvents.shareIn(
        viewModelScope, started = SharingStarted.Lazily
    )

    /***
     * 搜索取消上一次的结果
     */
    fun cancelJob() {
        job?.cancel()
        job = null
    }

    /***
     * 搜索歌曲
     * @param keyWord 关键字
     */
    fun doSearch(keyWord: String) {
        cancelJob()
        job = viewModelScope.launch {
            // A null result is emitted as an empty list rather than skipped.
            searchEvents.emit(BasicModeMusicSearchRepo.searchMusic(keyWord) ?: mutableListOf())
        }
    }

    /**
     * 请求当前排行榜内容
     */
    fun requestBillBoardMusic() {
        cancelJob()
        job = viewModelScope.launch {
            BasicModeMusicRepo.requestBillBoardMusicList()?.run {
                // On null the previous list stays in place and only a log line is written.
                musicState.value = this
            } ?: Logger.d(tag, "requestBillBoardMusic data is empty")
        }
    }
}
