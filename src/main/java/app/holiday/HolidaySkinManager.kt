/*
 * Answers skin queries by index and dark flag. Each method fetches the skin through getSkin, which
 * comes from the delegated provider, and then calls that skin's dark or light getter. The provider
 * is injected, and the whole HolidaySkinProvider interface is forwarded to it, so the provider
 * owns skin lookup and storage. A missing skin gives a null path, or 0 for a color.
 */
package app.holiday

import android.graphics.Color

class HolidaySkinManager(
    private val holidaySkinProvider: HolidaySkinProvider = DefaultHolidaySkinProvider()
) : HolidaySkinApi, HolidaySkinProvider by holidaySkinProvider {

    override fun getPlayingPageBgPath(index: Int, isDark: Boolean): String? =
        getSkin(index)?.run { if (isDark) getPlayingPageDarkBgPath() else getPlayingPageBgPath() }

    override fun getHomePageBgPath(index: Int, isDark: Boolean): String? =
        getSkin(index)?.run { if (isDark) getHomePageDarkBgPath() else getHomePageBgPath() }

    override fun getPlayCtrlBgPath(index: Int, isDark: Boolean): String? =
        getSkin(index)?.run { if (isDark) getPlayCtrlDarkBgPath() else getPlayCtrlBgPath() }

    override fun getPlayBtnPath(index: Int, isDark: Boolean): String? =
        getSkin(index)?.run { if (isDark) getPlayBtnDarkPath() else getPlayBtnPath() }

    override fun getPauseBtnPath(index: Int, isDark: Boolean): String? =
        getSkin(index)?.run { if (isDark) getPauseBtnDarkPath() else getPauseBtnPath() }

    override fun getPlayCtrlFgPath(index: Int, isDark: Boolean): String? =
        getSkin(index)?.run { if (isDark) getPlayCtrlDarkFgPath() else getPlayCtrlFgPath() }

    override fun getElementColor(index: Int, isDark: Boolean): Int =
        getSkin(index)?.run {
            // Color.parseColor turns a string such as "#FF0000" into 0xFFFF0000 and throws on a
            // string it cannot parse. runCatching maps that failure to 0, the same value returned
            // when no skin exists.
            runCatching { Color.parseColor(if (isDark) elementDarkColor else elementColor) }
                .getOrDefault(0)
        } ?: 0

}
