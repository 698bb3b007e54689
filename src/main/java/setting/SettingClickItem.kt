package setting

/**
 * A tile that opens a settings page (quality, effects, day and night), with its icons for the day
 * and the night skin and an optional "new" mark. itemId tells which page.
 */
class SettingClickItem(
    private val title: String,
    private val dayIcon: Int,
    private val nightIcon: Int,
    private val showNewTips: Boolean,
    private val id: Int,
) : SettingCheckItem() {
    fun getTitle(): String = title

    fun getDayIcon(): Int = dayIcon

    fun getNightIcon(): Int = nightIcon

    fun isShowNewTips(): Boolean = showNewTips

    fun itemId(): Int = id
}
