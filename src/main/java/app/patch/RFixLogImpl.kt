/*
 * Adapts the RFix loader's logging interface onto the app's Logger, sending every message under
 * the single tag RFix_log with the caller's tag folded into the message text as a bracketed
 * prefix.
 */
package app.patch

import com.tencent.rfix.loader.log.IRFixLog
import logging.Logger

class RFixLogImpl : IRFixLog {
    override fun d(tag: String?, message: String?) {
        Logger.debug("RFix_log", "[" + tag + "] " + message)
    }

    override fun e(tag: String?, message: String?) {
        Logger.error("RFix_log", "[" + tag + "] " + message)
    }

    /**
     * Unlike the other methods, this one drops the caller's tag and passes the message on
     * unprefixed.
     */
    override fun e(tag: String?, message: String?, throwable: Throwable?) {
        Logger.error("RFix_log", message, throwable)
    }

    override fun i(tag: String?, message: String?) {
        Logger.info("RFix_log", "[" + tag + "] " + message)
    }

    override fun v(tag: String?, message: String?) {
        Logger.verbose("RFix_log", "[" + tag + "] " + message)
    }

    override fun w(tag: String?, message: String?) {
        Logger.warn("RFix_log", "[" + tag + "] " + message)
    }

    override fun w(tag: String?, message: String?, throwable: Throwable?) {
        // Warnings with a throwable are logged at error level through e, so their tag is discarded
        // and only the "[w] " prefix marks them.
        e("RFix_log", "[w] " + message, throwable)
    }

    companion object RFixLogCompanion {
    }
}
