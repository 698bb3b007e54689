/*
 * Decides whether a crash report is dropped. shouldDrop keeps a crash only if checkInfo accepts it
 * and matchesReportFilter finds no match. That filter first drops a crash on any hard-coded marker
 * in the stack, message or system log, then on any token from a stored ';'-separated setting, and
 * finally drops every crash when the build is not a kpk one. Subclasses can override checkInfo and
 * matchesReportFilter.
 */
package app.valnonex

import cn.zenrevik.base.utils.KpkUtil
import com.tme.fireeye.crash.comm.info.ComInfoManager
import com.tme.fireeye.crash.crashmodule.CrashDetailBean
import prefs.PreferenceStore

abstract class BaseValnoNex : ValnoNex {
    // Markers in the crash text that always cause the crash to be filtered
    private fun isBlockedText(value: String?): Boolean {
        // Each marker is a case-insensitive substring test; null text never matches.
        if (value == null) {
            return false
        }
        return value.contains("UVWebView", ignoreCase = true) ||
            value.contains("com.cloudinject.feature", ignoreCase = true) ||
            value.contains("LSPosed", ignoreCase = true) ||
            value.contains("com.alhs.", ignoreCase = true) ||
            value.contains("com.ojbk.", ignoreCase = true) ||
            value.contains("cn.zenrevik.Lhi.去广告.", ignoreCase = true) ||
            value.contains("libkwffmpeg.so (av_application_on_http_event", ignoreCase = true) ||
            value.contains("com.xingxing", ignoreCase = true) ||
            value.contains("ravey.jH", ignoreCase = true) ||
            value.contains("com.qq.\u06e8\u06e7.\u06df\u06e3\u06e8\u06e2\u06e7(Unknown Source", ignoreCase = true) ||
            value.contains("np.\u0310.\u0310(Unknown Source", ignoreCase = true)
    }

    private fun checkComInfo(crash: CrashDetailBean): Boolean {
        return checkInfo(crash, ComInfoManager.getInstance())
    }

    override fun shouldDrop(crash: CrashDetailBean?): Boolean {
        // A null crash is never dropped.
        if (crash == null) {
            return false
        }
        // checkInfo returning false drops the crash outright; the default checkInfo always returns
        // true.
        return if (checkComInfo(crash)) {
            matchesReportFilter(crash.exceptionStack, crash.exceptionMsg, crash.sysLog)
        } else {
            true
        }
    }

    open fun matchesReportFilter(stack: String?, msg: String?, log: String?): Boolean {
        if (isBlockedText(stack) || isBlockedText(msg) || isBlockedText(log)) {
            // A marker hit also stores false under key_isnew_kpk in the appconfig preferences
            // before the crash is dropped.
            PreferenceStore.putBoolean("appconfig", "key_isnew_kpk", false, false)
            return true
        }
        // Optional ';'-separated list of extra filter tokens
        val configuredFilter = PreferenceStore.getString("fireeye_reporter_filter", null as String?)
        if (configuredFilter != null) {
            try {
                // An empty token, as from "a;;b" or a trailing ';', is skipped.
                for (token in configuredFilter.split(";")) {
                    if (token.isEmpty()) continue
                    if ((stack != null && stack.contains(token, ignoreCase = true)) ||
                        (msg != null && msg.contains(token, ignoreCase = true)) ||
                        (log != null && log.contains(token, ignoreCase = true))
                    ) {
                        return true
                    }
                }
            } catch (e: Exception) {
                // a broken filter setting is ignored
            }
        }
        // With no marker or token match, the crash is kept only in a kpk build.
        return !KpkUtil.isKpk()
    }

    open fun checkInfo(crash: CrashDetailBean, comInfo: ComInfoManager): Boolean = true
}
