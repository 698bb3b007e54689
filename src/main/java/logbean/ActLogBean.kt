/*
 * Log record keyed by the act string given to its constructor. toLogString adds traceid and NAME
 * fields to the base text, then appends extra word for word.
 */
package logbean

import cn.zenrevik.base.log.sevicelevel.bean.BaseLogBean
import logutil.LogUtils

open class ActLogBean(private val act: String) : BaseLogBean() {
    private var traceId: String? = null
    private var name: String? = null
    private var extra: String? = null

    fun setExtra(extra: String?) {
        this.extra = extra
    }

    override fun key(): String {
        return act
    }

    override fun toLogString(): String {
        val builder = StringBuilder(super.toLogString())
        LogUtils.appendField(builder, "traceid", traceId)
        LogUtils.appendField(builder, "NAME", name)
        // An extra value without a "|" is left out of the log text entirely.
        if (extra != null && extra!!.contains("|")) {
            builder.append(extra)
        }
        return builder.toString()
    }
}
