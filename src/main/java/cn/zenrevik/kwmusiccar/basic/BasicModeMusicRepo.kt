/*
 * Turns the callback-based billboard request of MusicApi into a suspend function. The request runs
 * in a new IO scope, and its callback resumes the waiting coroutine with the song list, or with
 * null when the list is missing or empty. An exception is logged and also yields null. Cancelling
 * the caller cancels the IO job.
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
 * ️基本模式 - 排行榜 repo
 */
object BasicModeMusicRepo {
    private val api = MusicApi()

    /**
     * 获取排行榜歌曲列表，失败或为空时返回 null
     */
    suspend fun requestBillBoardMusicList(): List<Music>? = suspendCancellableCoroutine { continuation ->
        val job = CoroutineScope(Dispatchers.IO).launch {
            try {
                api.requestBillboard(16L, 0, 100, object : ResultCallback<KwList<Music>> {
                    override fun onResult(result: RequestResult<KwList<Music>>?) {
                        // A null result, null data, null list or empty list all become null, so
                        // callers need only one check.
                        val data = result?.data?.list?.takeIf { it.isNotEmpty() }
                        continuation.resume(data)
                    }
                })
            } catch (e: Exception) {
                Logger.d("BasicModeMusicRepo", "error: ${e.localizedMessage}")
                continuation.resume(null)
            }
        }
        // The IO job belongs to its own scope, not the caller's, so without this it would keep
        // running after the caller is cancelled.
        continuation.invokeOnCancellation {
            job.cancel()
        }
    }

}
