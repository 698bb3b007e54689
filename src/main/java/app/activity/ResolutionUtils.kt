/*
 * Sorts the current window into a screen type code by its width-to-height ratio. The code is then
 * used to pick a layout variant or to score how well a set of supported types fits.
 * getCurrentResolutionType measures the size and hands it to getResolutionType, and
 * resolveLayoutRes maps the resulting code to a suffix through typeNames.
 */
package app.activity

import android.view.View
import androidx.annotation.LayoutRes
import app.ui2.RatioRange
import app.ui2.getTargetResId
import cn.zenrevik.application.App
import cn.zenrevik.base.util.DeviceInfo

object ResolutionUtils {
    /**
     * Lists five of the seven codes that getResolutionType can return; 0x2 and 0x6 are absent here
     * and from typeNames.
     */
    private val SCREEN_TYPES = arrayOf(
        0x1,// 竖屏
        0x3,
        0x4,// 窄横屏
        0x5,// 横屏
        0x7
    )
    private val typeNames = mapOf(
        0x5 to "landscape",
        0x1 to "portrait",
        0x3 to "square",
        0x4 to "narrowland",
        0x7 to "grandland",
    )

    fun getResolutionTypes(): Array<Int> {
        return SCREEN_TYPES
    }

    fun getCurrentResolutionType(): Int {
        // Takes the size of the top activity's content view, or the device screen size when there
        // is no activity; a view not yet laid out reports 0 and so yields 0x5.
        val wh = ActivityLifecycleHub.getInstance().getTopActivity()?.findViewById<View?>(android.R.id.content)
        return getResolutionType(
            wh?.width ?: DeviceInfo.screenWidth,
            wh?.height ?: DeviceInfo.screenHeight
        )
    }

    // 按宽高比划分屏幕类型
    @JvmStatic
    private fun getResolutionType(w: Int, h: Int): Int {
        if (w <= 0 || h <= 0) {
            return 0x5
        }
        // Example: 1080x1920 gives 0.5625, which is type 0x1, and 1920x1080 gives about 1.78,
        // which is type 0x5.
        val rate = (w * 1.0F) / (h * 1.0F)
        return when {
            RatioRange.of(0f, 0.65f).contains(rate) -> 0x1
            RatioRange.of(0.65f, 0.9f).contains(rate) -> 0x2
            RatioRange.of(0.9f, 1.2f).contains(rate) -> 0x3
            RatioRange.of(1.2f, 1.6f).contains(rate) -> 0x4
            RatioRange.of(1.6f, 2f).contains(rate) -> 0x5
            RatioRange.of(2f, 2.38f).contains(rate) -> 0x6
            RatioRange.of(2.38f, Float.MAX_VALUE).contains(rate) -> 0x7
            else -> 0x5
        }
    }

    @LayoutRes
    @JvmStatic
    fun resolveLayoutRes(@LayoutRes layoutRes: Int): Int {
        val currentType = getCurrentResolutionType()
        // Type 0x5 keeps the layout as given, and so do types with no typeNames entry (0x2, 0x6)
        // and a lookup that returns 0.
        if (currentType == 0x5) return layoutRes
        val suffix = typeNames[currentType]
        val targetResId = if (suffix != null) {
            App.getInstance()?.applicationContext?.let { context ->
                val id = context.getTargetResId(layoutRes, suffix)

                // A square screen with no square variant retries with the portrait suffix.
                if (currentType == 0x3 && id == 0) {
                    context.getTargetResId(layoutRes, "portrait")
                } else {
                    id
                }
            } ?: layoutRes
        } else {
            layoutRes
        }
        return if (targetResId != 0) targetResId else layoutRes
    }

    @JvmStatic
    fun supportsResolution(type: Int, supportResolutionTypes: IntArray): Boolean {
        return supportResolutionTypes.isEmpty() || supportResolutionTypes.contains(type)
    }
    @JvmStatic
    fun closestResolutionDistance(type: Int, supportResolutionTypes: IntArray?): Int =
        (supportResolutionTypes?.takeIf { it.contains(type) }?.toTypedArray() ?: SCREEN_TYPES).sumOf {
            val currentDistance = it - type
            currentDistance * currentDistance
        }
}
