package app.holiday

/**
 * The provider of a build without holiday skins: no skin ships with the app and nothing in it
 * downloads one, so every screen keeps its normal look.
 */
class DefaultHolidaySkinProvider : HolidaySkinProvider {
    override fun getSkin(index: Int): HolidaySkin? = null
}
