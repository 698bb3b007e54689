/*
 * Turns MusicApi's callback-based keyword search into a suspend function. The request is launched
 * on a new IO scope, and the callback resumes the waiting coroutine with the found songs, or with
 * null when there are none. Exceptions are logged and turned into null. Cancelling the waiting
 * coroutine cancels that job.
 */
package cn.zenrevik.kwmusiccar.basic

import logging.Logger
import app.model2.RequestResult
import callback.ResultCallback
import cn.zenrevik.base.bean.KwList
import cn.zenrevik.base.bean.Music
import api.MusicApi
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * ️基本模式 - 搜索 repo
 */
object BasicModeMusicSearchRepo {
    private val api = MusicApi()

    /**
     * 按关键字搜索歌曲，失败或为空时返回 null
     */
    suspend fun searchMusic(keyword: String): List<Music>? = suspendCancellableCoroutine { continuation ->
        val job = CoroutineScope(Dispatchers.IO).launch {
            try {
                api.searchMusic(keyword, "", "", 0, 5, object : ResultCallback<KwList<Music>> {
                    override fun onResult(result: RequestResult<KwList<Music>>?) {
                        // Null at any level or an empty list is reported as null, the same as a
                        // failure.
                        val data = result?.data?.list?.takeIf { it.isNotEmpty() }
                        continuation.resume(data)
                    }
                })
            } catch (e: Exception) {
                Logger.d("BasicModeMusicSearchRepo", "error: ${e.localizedMessage}")
                continuation.resume(null)
            }
        }
        // The launched job is not a child of the caller, so it has to be cancelled here.
        continuation.invokeOnCancellation {
            job.cancel()
        }
    }

}
