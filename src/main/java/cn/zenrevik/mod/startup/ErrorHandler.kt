/*
 * Coroutine exception handler, registered under the CoroutineExceptionHandler key, that logs an
 * uncaught exception's message and goes no further, so a failed config fetch ends quietly.
 */
package cn.zenrevik.mod.startup

import logging.Logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    public override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.log("NetworkStateUtil", " StartUpConfigMgrImpl error ${exception.message}")

    }

}
