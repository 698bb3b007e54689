/*
 * Prefetches the home recommended song lists on the view model's scope and publishes the result
 * through a replaying shared flow, so a screen that subscribes later still gets it. prefetchHome
 * launches a job that loads the lists and emits them into prefetchFlow, and sharedFlow re-shares
 * that stream. isPrefetchRunning reports on the stored job.
 */
package cn.zenrevik.mod.prefetch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.zenrevik.base.bean.KwList
import cn.zenrevik.base.bean.quku.SongListInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import logging.Logger
import app.model2.RequestResult
import recommend.RecommendDataSource

class HttpPrefetchViewModel : ViewModel() {
    private val prefetchFlow = MutableSharedFlow<RequestResult<KwList<SongListInfo>>>(replay = 1)
    /**
     * Collection from prefetchFlow begins only when the first subscriber arrives; since both flows
     * replay one value, an earlier emission still reaches it.
     */
    val sharedFlow = prefetchFlow.shareIn(viewModelScope, SharingStarted.Lazily, replay = 1)

    private var prefetchJob: Job? = null

    // True once a prefetch has been started, whether still running or already finished
    val isPrefetchRunning: Boolean
        get() = prefetchJob?.isActive == true || prefetchJob?.isCompleted == true

    fun prefetchHome() {
        Logger.d("HttpPrefetch", "prefetchHome start")
        // A later call launches another job and overwrites this reference without cancelling the
        // earlier job.
        prefetchJob = viewModelScope.launch {
            Logger.d("HttpPrefetch", "prefetchHome start in launch")
            val recommendDataSource = RecommendDataSource()
            val recommendDataItem = recommendDataSource.loadSongLists()
            prefetchFlow.emit(recommendDataItem)
            Logger.d("HttpPrefetch", "job complete")
        }
    }

    companion object
}
