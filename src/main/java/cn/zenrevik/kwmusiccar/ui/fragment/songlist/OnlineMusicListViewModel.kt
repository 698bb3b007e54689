/*
 * Loads a paged song list for one catalog item and publishes loading, success and failure as a
 * StateFlow of ListState. A MusicSource picked lazily from the item's type wraps the matching
 * callback-based MusicApi or FiveOneAlbumApi call in a suspending function. loadSongs runs that
 * source in viewModelScope and keeps the accumulated musicList and the last loaded page between
 * calls. Only one load job is tracked, and starting a new one cancels the previous one.
 * Separately, fetchPayInfo requests pay-switch data for a song id only when PaySwitchUtil has none
 * stored.
 */
package cn.zenrevik.kwmusiccar.ui.fragment.songlist

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import logging.Logger
import presenter.BasePresenter
import app.model2.RequestResult
import app.playback.state.SwitchItem
import api.FiveOneAlbumApi
import api.FiveOneResultCallback
import api.MusicApi
import callback.ResultCallback
import cn.zenrevik.base.bean.KwList
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.quku.AlbumInfo
import cn.zenrevik.base.bean.quku.ArtistInfo
import cn.zenrevik.base.bean.quku.BaseQukuItem
import cn.zenrevik.base.bean.quku.BillboardInfo
import cn.zenrevik.base.bean.quku.FiveOneAlbumInfo
import cn.zenrevik.base.bean.quku.SongListInfo
import cn.zenrevik.kwmusiccar.ui.bean.UIState
import cn.zenrevik.open.base.FetchSongLitMusicType
import cn.zenrevik.open.base.SortArtistAlbumType
import app.activity.PaySwitchUtil
import state.ListState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * The constructor takes the item and the filter flag, which a default ViewModel factory cannot
 * supply, so instances come from createFactory.
 */
class OnlineMusicListViewModel(private val item: BaseQukuItem, private val useFilter: Boolean) :
    ViewModel() {

    // 数据源策略
    interface MusicSource {
        /**
         * Failures come back inside RequestResult rather than as exceptions, and loadSongs treats
         * a result as success only when isOk is true and data is non-null.
         */
        suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>>
    }

    // 空数据源实现
    class EmptySource : MusicSource {
        override suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>> {
            // No request is made here, so loadSongs reaches SUCCESS only if a default
            // RequestResult reports isOk with non-null data; otherwise it shows FAIL.
            return RequestResult()
        }
    }

    // 歌手数据源实现
    class ArtistSource(private val mArtistInfo: ArtistInfo) : MusicSource {
        override suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>> {
            // Suspends until onResult fires and resumes with the result as a normal value,
            // whatever its status.
            return suspendCancellableCoroutine { cancellableContinuation ->
                MusicApi.fetchArtistMusics(mArtistInfo, SortArtistAlbumType.Hot, page, size, object : ResultCallback<KwList<Music>> {
                    override fun onResult(result: RequestResult<KwList<Music>>) {
                        cancellableContinuation.resumeWith(Result.success(result))
                    }
                })
            }
        }
    }

    // 专辑数据源实现
    class AlbumSource(private val albumInfo: AlbumInfo) : MusicSource {
        override suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>> {
            return suspendCancellableCoroutine { cancellableContinuation ->
                MusicApi.fetchAlbumMusics(albumInfo, page, size, object : ResultCallback<KwList<Music>> {
                    override fun onResult(result: RequestResult<KwList<Music>>) {
                        cancellableContinuation.resumeWith(Result.success(result))
                    }
                })
            }
        }
    }

    // 51专辑数据源实现
    class FiveOneAlbumSource(private val albumInfo: AlbumInfo?) : MusicSource {
        override suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>> {
            return suspendCancellableCoroutine { cancellableContinuation ->
                FiveOneAlbumApi.fetchAlbumMusics(albumInfo, object : FiveOneResultCallback {
                    override fun onResult(fiveOneMusicData: RequestResult<KwList<Music>>) {
                        cancellableContinuation.resumeWith(Result.success(fiveOneMusicData))
                    }
                })
            }
        }
    }

    // 榜单数据源实现
    class BillboardSource(private val mBillboardInfo: BillboardInfo) : MusicSource {
        override suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>> {
            return suspendCancellableCoroutine { cancellableContinuation ->
                MusicApi.fetchBillboardMusics(mBillboardInfo.id, page, size, object : ResultCallback<KwList<Music>> {
                    override fun onResult(result: RequestResult<KwList<Music>>) {
                        cancellableContinuation.resumeWith(Result.success(result))
                    }
                })
            }
        }
    }

    // 歌曲列表数据源实现
    class SongListSource(private val mSongListInfo: SongListInfo) : MusicSource {
        override suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>> {
            return suspendCancellableCoroutine { cancellableContinuation ->
                MusicApi.fetchSongListMusics(
                    mSongListInfo.id,
                    page,
                    size,
                    FetchSongLitMusicType.NotFilter,
                    object : ResultCallback<KwList<Music>> {
                        override fun onResult(result: RequestResult<KwList<Music>>) {
                            cancellableContinuation.resumeWith(Result.success(result))
                        }
                    })
            }
        }
    }

    // 过滤歌曲列表数据源实现
    class FilteredSongListSource(private val mSongListInfo: SongListInfo) : MusicSource {
        override suspend fun fetchSongs(page: Int, size: Int): RequestResult<KwList<Music>> {
            return suspendCancellableCoroutine { cancellableContinuation ->
                MusicApi.fetchSongListMusics(
                    mSongListInfo.id,
                    page,
                    size,
                    FetchSongLitMusicType.Filter,
                    object : ResultCallback<KwList<Music>> {
                        override fun onResult(result: RequestResult<KwList<Music>>) {
                            cancellableContinuation.resumeWith(Result.success(result))
                        }
                    })
            }
        }
    }

    // 根据item类型选择相应的数据源
    private val repository by lazy {
        // FiveOneAlbumInfo must be tested before AlbumInfo. It is passed where an AlbumInfo is
        // expected, so it is an AlbumInfo and would otherwise match the plain album branch.
        when {
            item is ArtistInfo -> ArtistSource(item)
            item is FiveOneAlbumInfo -> FiveOneAlbumSource(item)
            item is AlbumInfo -> AlbumSource(item)
            item is BillboardInfo -> BillboardSource(item)
            item is SongListInfo -> {
                // useFilter only has an effect for song lists; every other item type ignores it.
                if (useFilter) FilteredSongListSource(item) else SongListSource(item)
            }
            else -> EmptySource() // 处理默认情况
        }
    }

    /**
     * Holds the most recent load, so it can be cancelled by the next call and checked by the
     * ignorePlaying guard.
     */
    private var loadJob: Job? = null

    /**
     * Accumulates songs across pages. A refresh clears it and a load-more appends to it.
     */
    private val musicList = mutableListOf<Music>() // 存储音乐列表

    // Page of the last successful load for this instance. A non-load-more call resets it to 0.
    private var page: Int = 0 // 当前页码

    companion object {
        fun createFactory(item: BaseQukuItem, useFilter: Boolean): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * modelClass is ignored, and this view model is returned for any requested class.
                 */
                @SuppressLint("un_safe_cast_issue")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return OnlineMusicListViewModel(item, useFilter) as T
                }
            }
        }

        private fun onPaySwitchFetched(result: RequestResult<MutableList<SwitchItem>>) {
            // Needs an ok result with at least one item, and only the first item is stored. With
            // three items, indexes 1 and 2 are dropped.
            if (result.isOk && (result.data?.size ?: 0) > 0) {
                val paySwitchItem: SwitchItem = result.data.get(0)
                PaySwitchUtil.getInstance().addSwitchItem(paySwitchItem)
            } else {
                // A failure is only logged; nothing is stored, so a later fetchPayInfo for the
                // same id requests again.
                Logger.log("OnlineMusicListViewModel", "fetchPaySwitchPayBarInfo error")
            }
        }
    }

    private val mutableState = MutableStateFlow(ListState())
    /**
     * Starts sharing on the first collector and keeps running until viewModelScope ends, seeded
     * with the current value.
     */
    val state =
        mutableState.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = mutableState.value
        )

    /**
     * 加载歌曲
     */
    fun loadSongs(isLoadMore: Boolean, ignorePlaying: Boolean = false) {
        // With ignorePlaying, a job that is running or has finished blocks the call, even one that
        // ended by cancellation. The call goes ahead only if no load was ever started or the last
        // one is still cancelling.
        if (ignorePlaying && (loadJob?.isActive == true || loadJob?.isCompleted == true)) {
            Logger.log("OnlineMusicListViewModel", "load isActive or Completed")
            return
        }
        Logger.log("OnlineMusicListViewModel", "load")
        // Cancelling first means the old job's suspended fetch throws on resume, so a stale
        // response cannot overwrite the newer state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // After pages 0, 1 and 2 have loaded, a load-more asks for page 3 and a refresh asks
            // for 0. page changes only on success, so a failed load-more retries the same page.
            val nextPage = if (isLoadMore) page + 1 else 0
            if (!isLoadMore) {
                // Only a refresh shows LOADING; during a load-more the current list stays visible
                // until the result arrives.
                mutableState.update { ListState(UIState.LOADING, isLoadMore = false) }
            }
            val result: RequestResult<KwList<Music>> = repository.fetchSongs(nextPage, 100)
            val list: KwList<Music>? = if (result.isOk) result.data else null
            if (list != null) {
                // The page is recorded only once data has arrived, so it always names the last
                // page that succeeded.
                page = nextPage
                if (!isLoadMore) {
                    musicList.clear()
                }
                musicList.addAll(list.list)
                // The returned KwList now refers to musicList itself, so the state carries every
                // page: two full pages give 200 songs. It is the same object that later pages
                // append to.
                list.setList(musicList)
                mutableState.update {
                    ListState(UIState.SUCCESS, list, isLoadMore = isLoadMore)
                }
            } else {
                mutableState.update {
                    // The list is null and the message is mapped from the result code. isLoadMore
                    // lets the UI tell a failed refresh from a failed load-more.
                    ListState(UIState.FAIL, null, BasePresenter.errorMessageOf(result.code), isLoadMore)
                }
            }
        }
    }

    fun fetchPayInfo(sid: String) {
        val paySwitchItem: SwitchItem? = PaySwitchUtil.getInstance().findSwitchItem(sid)
        if (paySwitchItem == null) {
            // Fetches only when nothing is stored for this id; the callback stores the result
            // through onPaySwitchFetched.
            MusicApi.fetchPaySwitchPayBarInfo(sid) { result ->
                onPaySwitchFetched(result)
            }
        }
    }
}
