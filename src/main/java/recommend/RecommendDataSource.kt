package recommend

import api.MusicApi
import app.model2.RequestResult
import cn.zenrevik.base.bean.KwList
import cn.zenrevik.base.bean.quku.SongListInfo
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The home page's recommended song lists, fetched from the server; cancelling the caller's
 * coroutine cancels the request.
 */
class RecommendDataSource {

    suspend fun loadSongLists(): RequestResult<KwList<SongListInfo>> = suspendCancellableCoroutine { cont ->
        val call = MusicApi.fetchRecommendedSongLists { result ->
            if (cont.isActive) {
                cont.resume(result)
            }
        }
        cont.invokeOnCancellation { call.cancel() }
    }

    /** Loads the lists again, for a reload or when the prefetched result is of no use. */
    suspend fun fetchRecommend(): RequestResult<KwList<SongListInfo>> = loadSongLists()
}
