/*
 * Runs a suspend block as a coroutine on one scope shared by every CancellableAction and reports
 * how it ended through the Callbacks object returned by doAction, which the caller fills in
 * afterwards. Each instance keeps only its latest Job, so cancel and isActive refer to the most
 * recent doAction call.
 */
package cn.zenrevik.base.util

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 可取消的Action：
 *
 * 1. 可以随时终止Action的执行
 * 2. 终止时，会以取消状态回调finishHandler
 */
class CancellableAction<T> {
    companion object {
        /**
         * SupervisorJob keeps one failing action from cancelling the other actions on this shared
         * main-thread scope.
         */
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    }

    private var job: Job? = null
    private var result: Any? = null

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun doAction(action: suspend () -> T): Callbacks<T> {
        val callbacks = Callbacks<T>()
        job = scope.launch {
            try {
                var value: T? = null
                try {
                    value = action()
                    // On success the order is successHandler, then valueHandler (only when result
                    // is non-null), then finishHandler with false.
                    callbacks.successHandler?.invoke(value)
                    result?.let {
                        callbacks.valueHandler?.invoke(value, it)
                    }
                    callbacks.finishHandler?.invoke(value, false)

                } catch (e: CancellationException) {
                    val block = callbacks.finishHandler
                    // The handler is cleared before the call, so the cancel path fires
                    // finishHandler at most once.
                    callbacks.finishHandler = null
                    block?.invoke(value as T, true)
                }
            } finally {
                // This runs after completion, failure or cancellation, so isActive turns false and
                // the helper can start the action again.
                job = null
            }
        }
        return callbacks
    }

    fun isActive() : Boolean {
        return job !=null && job?.isActive == true
    }

    class Callbacks<T> {
        /**
         * 结果 value 返回
         */
        var valueHandler: ((T, Any) -> Unit)? = null
            private set

        /**
         * 成功 完成
         */
        var successHandler: ((T) -> Unit)? = null

        /**
         * 任务结束或取消时回调，第二个参数表示是否取消
         */
        var finishHandler: ((T, Boolean) -> Unit)? = null
    }
}
