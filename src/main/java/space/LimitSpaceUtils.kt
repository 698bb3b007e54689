/*
 * Formats a localized low-storage message from a string resource, filling in a free-space figure
 * in MB and the required size as formatted by SizeFormatter. formatLimit and formatLimitDefault
 * both pass 0 as the free space. A missing application instance gives an empty string.
 */
package space

import android.app.Application
import cn.zenrevik.base.util.ExceptionUtil
import cn.zenrevik.base.util.SizeFormatter
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import logging.Logger

class LimitSpaceUtils {

    companion object {

        @JvmStatic
        fun formatLimit(minSpace: Long): String {
            return formatLimitText(minSpace, 0L)
        }

        /**
         * 本地空间不足提示
         * @param minSpace 最小文件所需空间
         */
        fun formatLimitDefault(minSpace: Long): String {
            return formatLimitText(minSpace, 0L)
        }

        fun formatLimitText(minSpace: Long, freeSpace: Long): String {
            var tip = ""
            try {
                val instance: Application? = KwApp.getInstance()
                tip = instance?.let {
                    it.getString(
                        R.string.limit_space_tip,
                        "$freeSpace MB",
                        SizeFormatter.format(it, minSpace)
                    )
                } ?: ""
            } catch (e: Throwable) {
                // Because Throwable is caught, even resource errors only log a stack trace and
                // return the empty initial text.
                Logger.w("LimitSpaceUIUtils", ExceptionUtil.stackTrace(e))
            }
            return tip
        }
    }
}
