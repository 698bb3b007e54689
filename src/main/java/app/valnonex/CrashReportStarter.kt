/*
 * Installs the helper's filter as the delegate of the shared proxy, then initializes crash
 * reporting under the current process name; a null helper skips both steps.
 */
package app.valnonex

import android.app.Application
import cn.zenrevik.base.util.ProcessUtils

class CrashReportStarter {
    fun start(context: Application, installHelper: InstallHelper?) {
        if (installHelper == null) {
            return
        }
        // The delegate is set before initialize, so any crash the proxy is asked about afterwards
        // goes to this filter.
        ValnoNexProxy.getOrCreate().setDelegate(installHelper.filter)
        CrashReportInitializer.initialize(
            context,
            ProcessUtils.getProcessName(),
            1,
            installHelper
        )
    }
}
