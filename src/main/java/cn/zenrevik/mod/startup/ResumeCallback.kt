/*
 * Bridges the callback API to coroutines by resuming the suspended caller with whatever
 * RequestResult arrives; a second onResult call would make resume throw IllegalStateException.
 */
package cn.zenrevik.mod.startup

import callback.ResultCallback
import cn.zenrevik.base.bean.quku.StartUpConfig
import app.model2.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeCallback(private val continuation: Continuation<RequestResult<StartUpConfig>>) : ResultCallback<StartUpConfig> {
    override fun onResult(result: RequestResult<StartUpConfig>) {
        continuation.resume(result)
    }
}
