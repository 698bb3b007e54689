/*
 * Runs log tasks on one low-priority background thread whose single-thread executor is built
 * lazily on first use. The thread factory records the new thread's id, and post compares that id
 * with the caller's thread to decide between running a task inline and queueing it.
 */
package cn.zenrevik.base.log

import java.util.concurrent.LinkedTransferQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object LogThread {
    @Volatile
    private var logThreadId: Long? = null

    private val logExecutorLazy = lazy {
        ThreadPoolExecutor(
            1, 1,
            0, TimeUnit.MILLISECONDS,
            LinkedTransferQueue(),
            ThreadFactory { runnable -> createLogThread(runnable) },
            RejectedExecutionHandler { runnable, executor -> rejectTask(runnable, executor) })
    }

    @JvmStatic
    fun setLogThreadId(id: Long?) {
        logThreadId = id
    }

    private fun getLogExecutor(): ThreadPoolExecutor? {
        return logExecutorLazy.value
    }

    fun post(task: Runnable?) {
        if (task == null) return
        val id = logThreadId
        // Running inline keeps a task posted from inside another log task from waiting in the
        // queue behind its caller; a null id means no log thread has been created yet.
        if (id != null && id == Thread.currentThread().id) {
            task.run()
            return
        }
        val executor = getLogExecutor()
        executor?.execute(task)
    }

    private fun createLogThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, "kwlog_thread")
        setLogThreadId(thread.id)
        thread.priority = Thread.MIN_PRIORITY
        return thread
    }

    // Tasks rejected by the executor are dropped.
    private fun rejectTask(runnable: Runnable, executor: ThreadPoolExecutor?) {}
}
