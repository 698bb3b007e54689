package app.holiday

/**
 * Gives the holiday skin of a screen type, or null when that screen has none.
 */
interface HolidaySkinProvider {
    fun getSkin(index: Int): HolidaySkin?
}
