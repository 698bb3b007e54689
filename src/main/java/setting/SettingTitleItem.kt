package setting

/**
 * A row that opens another settings page.
 */
class SettingTitleItem(
    val title: String,
    val subtitle: String = "",
    private val type: Int,
) : SettingEntry(TYPE.TITLE) {
    fun itemId(): Int = type
}
