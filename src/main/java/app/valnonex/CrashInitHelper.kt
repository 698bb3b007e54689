/*
 * Starts crash reporting on a KwThreadPool task rather than on the caller's thread, and only in
 * kpk builds; the actual setup is left to CrashReportStarter.
 */
package app.valnonex

import android.app.Application
import cn.zenrevik.base.thread.KwThreadPool
import cn.zenrevik.base.utils.KpkUtil

object CrashInitHelper {
    @JvmStatic
    fun start(context: Application, installHelper: InstallHelper?) {
        KwThreadPool.execute(
            Runnable {
                initIfEnabled(context, installHelper)
            }
        )
    }

    private fun initIfEnabled(context: Application, installHelper: InstallHelper?) {
        if (!KpkUtil.isKpk()) {
            return
        }
        CrashReportStarter().start(context, installHelper)
    }
}
