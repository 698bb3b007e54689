/*
 * Holds one holiday skin's two colors and a set of light and dark image file names stored relative
 * to dir. Every image getter goes through the same resolver, which joins the name to dir and
 * checks the disk on each call. A null result can mean the name was null, the name was empty, the
 * file is missing or the file is empty. Callers choose between the light and dark getter of each
 * pair; the class itself never picks one.
 */
package app.holiday

import java.io.File

data class HolidaySkin(
    private val dir: String,
    val screenType: Int,
    val elementColor: String?,
    val elementDarkColor: String?,
    private val _playCtrlBg: String?,
    private val _playCtrlDarkBg: String?,
    private val _playCtrlFg: String?,
    private val _playCtrlDarkFg: String?,
    private val _playingPageBg: String?,
    private val _playingPageDarkBg: String?,
    private val _homePageBg: String?,
    private val _homePageDarkBg: String?,
    private val _playBtn: String?,
    private val _playBtnDark: String?,
    private val _pauseBtn: String?,
    private val _pauseBtnDark: String?
) {
    // Full path of a file under [dir], or null if it is missing or empty.
    private fun resolvePath(path: String?): String? {
        // A null or empty name returns null without touching the file system.
        if (path.isNullOrEmpty()) return null
        // For example, dir "/skins/xmas" and path "bg.png" give "/skins/xmas/bg.png" on Android,
        // where the separator is "/".
        val fullPath = dir + File.separator + path
        return when {
            // The file is checked again on every call and nothing is cached, so a zero-length file
            // counts the same as a missing one.
            File(fullPath).run { exists() && length() > 0 } -> fullPath
            else -> null
        }
    }

    fun getPlayingPageBgPath(): String? = resolvePath(_playingPageBg)
    fun getPlayingPageDarkBgPath(): String? = resolvePath(_playingPageDarkBg)
    fun getHomePageBgPath(): String? = resolvePath(_homePageBg)
    fun getHomePageDarkBgPath(): String? = resolvePath(_homePageDarkBg)
    fun getPlayCtrlBgPath(): String? = resolvePath(_playCtrlBg)
    fun getPlayCtrlDarkBgPath(): String? = resolvePath(_playCtrlDarkBg)
    fun getPlayCtrlFgPath(): String? = resolvePath(_playCtrlFg)
    fun getPlayCtrlDarkFgPath(): String? = resolvePath(_playCtrlDarkFg)

    fun getPlayBtnPath(): String? = resolvePath(_playBtn)
    fun getPlayBtnDarkPath(): String? = resolvePath(_playBtnDark)
    fun getPauseBtnPath(): String? = resolvePath(_pauseBtn)
    fun getPauseBtnDarkPath(): String? = resolvePath(_pauseBtnDark)
}
