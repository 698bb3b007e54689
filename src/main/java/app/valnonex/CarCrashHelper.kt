/*
 * Extends the crash handler so that crashes judged by the shared ValnoNexProxy are dropped at
 * three points: at upload, when a crash bean is handled, and when a crash is saved. The proxy's
 * answer depends on the delegate CrashReportStarter installed; with no delegate, nothing is
 * filtered.
 */
package app.valnonex

import android.content.Context
import cn.zenrevik.changtingkit.AppInfo
import com.tme.fireeye.crash.comm.FireEyeStrategy
import com.tme.fireeye.crash.comm.db.DbManager
import com.tme.fireeye.crash.comm.strategy.StrategyManager
import com.tme.fireeye.crash.comm.upload.UploadManager
import com.tme.fireeye.crash.crashmodule.CrashDetailBean
import com.tme.fireeye.crash.crashmodule.CrashHandlerHelper
import com.tme.fireeye.crash.crashmodule.RqdCrashListener

class CarCrashHelper(
    type: Int,
    context: Context?,
    uploadManager: UploadManager?,
    dbManager: DbManager?,
    strategyManager: StrategyManager?,
    crashHandleCallback: FireEyeStrategy.CrashHandleCallback?,
    rqdCrashListener: RqdCrashListener?
) : CrashHandlerHelper(
    type,
    context,
    uploadManager,
    dbManager,
    strategyManager,
    crashHandleCallback,
    rqdCrashListener
) {
    private fun isFiltered(crash: CrashDetailBean): Boolean {
        return ValnoNexProxy.getOrCreate().shouldDrop(crash)
    }

    override fun doUploadCrash(
        crashList: MutableList<CrashDetailBean>?,
        uinStr: Long,
        async: Boolean,
        sync: Boolean,
        complete: Boolean
    ) {
        val moduleId = AppInfo.getModuleId()
        // Upload filtering applies only when the module id contains kuwo_sdk_car; otherwise the
        // list passes through unchanged. Iterator.remove edits the caller's list in place, so the
        // super call sees the filtered list.
        if (moduleId != null && moduleId.contains("kuwo_sdk_car") && crashList != null) {
            val iterator = crashList.iterator()
            while (iterator.hasNext()) {
                val crash = iterator.next()
                if (isFiltered(crash)) {
                    iterator.remove()
                }
            }
        }
        super.doUploadCrash(crashList, uinStr, async, sync, complete)
    }

    override fun handleCrashBean(crash: CrashDetailBean?, isSync: Int): Boolean {
        val shouldFilter = crash != null && isFiltered(crash)
        // A filtered crash is reported as handled (true) without reaching the base handler, while
        // a null crash is still passed to the base.
        return if (shouldFilter) true else super.handleCrashBean(crash, isSync)
    }

    override fun saveCrash(crash: CrashDetailBean?) {
        // A null crash is still handed to the base save; only a non-null filtered crash is
        // skipped.
        if (crash == null || !isFiltered(crash)) {
            super.saveCrash(crash)
        }
    }

    companion object {}
}
