/*
 * Wraps CancellableAction for Java callers so they can pass a Callable instead of a suspend block.
 * doAction only builds a ResultAction, and the Callable starts when bindOpt is called. bindOpt
 * launches on the shared CancellableAction scope, runs the Callable on Dispatchers.IO and sends
 * the finish callback to the bound block. Cancelling before bindOpt finds no job, so there is
 * nothing to stop.
 */
package cn.zenrevik.base.util

import logging.Logger
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 供Java使用的CancellableAction封装：
 *
 * 示例代码
 * ```
 * CancelableActionJavaHelper<String> helper = new CancelableActionJavaHelper<>();
 * ResultAction<String> result = helper.doAction(() -> {
 *     System.out.println("StartDoAct");     // 做一些事
 *     Thread.sleep(5000);
 *     return "hello";
 * });
 * Thread thread = new Thread(() -> {
 *     try {
 *         Thread.sleep(200);
 *     } catch (InterruptedException e) {
 *     }
 *     result.cancel();
 * });
 * thread.start();
 * result.bindOpt((str, isCancel) -> {          ///  此时这个opt 会在结果出来或者取消的时候被回调到
 *     System.out.println("SafeExit:" + str + " ---- " + isCancel);
 *     return null;
 * });
 * ```
 */
class CancelableActionJavaHelper<T> {
    abstract class ResultAction<T> {
        abstract fun cancel()
        abstract fun bindOpt(opt: ((T, Boolean) -> Boolean)?)
    }

    companion object {
    }

    fun doAction(callable: Callable<T>): ResultAction<T> {
        return object : ResultAction<T>() {
            /**
             * This is read only when the action finishes, so a later bindOpt replaces the block
             * that receives the result.
             */
            private var opt: ((T, Boolean) -> Boolean)? = null
            val action = CancellableAction<T>()

            override fun cancel() {
                Logger.info("CancelableActionJavaHelper", "doAction->cancel")
                action.cancel()
            }

            override fun bindOpt(block: ((T, Boolean) -> Boolean)?) {
                Logger.info("CancelableActionJavaHelper", "doAction->setOpt")
                opt = block
                CancellableAction.scope.launch {
                    // A second bindOpt while the Callable is still running starts nothing new; it
                    // only swaps opt, and the running action reports to the new block.
                    if (!action.isActive()) {
                        Logger.info("CancelableActionJavaHelper", "doAction->setOpt->do")
                        // 如果没有正在执行
                        val callbacks = action.doAction {
                            withContext(Dispatchers.IO) {
                                callable.call()
                            }
                        }
                        // The Boolean returned by the bound block is ignored, and the second
                        // argument is true only when the action ended by cancellation.
                        callbacks.finishHandler = { t, cancel ->
                            opt?.invoke(t, cancel)
                        }
                    } else {
                        Logger.info("CancelableActionJavaHelper", "doAction->setOpt->isDoing-return")
                    }
                }
            }
        }
    }
}
