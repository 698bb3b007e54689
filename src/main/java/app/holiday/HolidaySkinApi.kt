package app.holiday

/**
 * Art and colours of the holiday skin at index, light or dark; null (or 0) when it has none.
 */
interface HolidaySkinApi {
    fun getPlayingPageBgPath(index: Int, isDark: Boolean): String?
    fun getHomePageBgPath(index: Int, isDark: Boolean): String?
    fun getPlayCtrlBgPath(index: Int, isDark: Boolean): String?
    fun getPlayBtnPath(index: Int, isDark: Boolean): String?
    fun getPauseBtnPath(index: Int, isDark: Boolean): String?
    fun getPlayCtrlFgPath(index: Int, isDark: Boolean): String?
    fun getElementColor(index: Int, isDark: Boolean): Int
}
