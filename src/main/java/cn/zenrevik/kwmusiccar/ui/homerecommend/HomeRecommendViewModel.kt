/*
 * Supplies the home recommendation list, preferring the result of an app-wide prefetch over a new
 * request. The HttpPrefetchViewModel is taken from the application's ViewModelProvider, so its
 * prefetch state and shared flow outlive this screen. The callback runs inside viewModelScope. On
 * the prefetch path it can fire once per emission, because collection continues until the scope is
 * cancelled.
 */
package cn.zenrevik.kwmusiccar.ui.homerecommend

import logging.Logger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.model2.RequestResult
import cn.zenrevik.base.bean.KwList
import cn.zenrevik.base.bean.quku.SongListInfo
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.mod.prefetch.HttpPrefetchViewModel
import kotlinx.coroutines.launch
import recommend.RecommendDataSource

class HomeRecommendViewModel: ViewModel() {

    companion object

    fun obtainHomeData(
        isReload: Boolean,
        callback: (RequestResult<KwList<SongListInfo>>) -> Unit
    ) {

        Logger.debug("HttpPrefetch", "fetchHomeData start")

        val httpPrefetchViewModel = with(KwApp.getInstance()) {
            ViewModelProvider(this)[HttpPrefetchViewModel::class.java]
        }
        // The prefetch is awaited only when it is still running and this is not a reload;
        // otherwise a new request is made.
        if (httpPrefetchViewModel.isPrefetchRunning && !isReload) {
            // 预加载未结束，等预加载结果
            viewModelScope.launch {
                httpPrefetchViewModel.sharedFlow.collect { result ->
                    Logger.debug("HttpPrefetch", "prefetchHomeData collect")
                    // A prefetch emission counts only if it is non-null, reports isOk and carries
                    // non-null data; anything else falls back to a fresh fetchRecommend.
                    val homeResult = result?.data?.takeIf { result.isOk }
                    if (homeResult != null) {
                        // 预加载结果有效，直接使用结果渲染
                        callback.invoke(result)
                    } else {
                        // 预加载结果无效，重新加载列表
                        Logger.debug("HttpPrefetch", "prefetchHomeData collect not success, reload list")
                        val result = RecommendDataSource().fetchRecommend()
                        callback.invoke(result)
                    }
                }
            }
        } else {
            // 预加载已结束或表示重新加载，重新加载列表
            viewModelScope.launch {
                Logger.debug("HttpPrefetch", "fetchHomeData isReload")
                val result = RecommendDataSource().fetchRecommend()
                callback.invoke(result)
            }
        }
    }

}
