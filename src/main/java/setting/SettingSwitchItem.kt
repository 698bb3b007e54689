/*
 * A settings row with an on/off switch. It keeps its own checked state, which setChecked can
 * change after construction, and its itemId is one of the six constants below.
 */
package setting

/**
 * A row with an on/off switch. itemId tells which setting it switches.
 */
class SettingSwitchItem(
    private val title: String,
    private val subtitle: String = "",
    isChecked: Boolean,
    private val type: Int,
) : SettingEntry(TYPE.SWITCH) {
    /**
     * Starts from the constructor's isChecked and is changed only through setChecked.
     */
    private var checked = isChecked

    fun title(): String = title

    fun subtitle(): String = subtitle

    fun checked(): Boolean = checked

    fun setChecked(isChecked: Boolean) {
        checked = isChecked
    }

    fun itemId(): Int = type

    companion object {
        const val DOWNLOAD_WHILE_LISTEN = 1
        const val AUTO_PLAY = 2
        const val DESKTOP_LYRICS = 3
        const val MAIN_TAB_PAGE_SAVE = 4
        const val BOOT_LAUNCH = 5
        const val PERSONALIZED_RECOMMEND = 6
    }

    /**
     * Each function returns the companion constant of the same setting, so both names give equal
     * ids.
     */
    object ids {
        fun listenSave(): Int = DOWNLOAD_WHILE_LISTEN

        fun autoplayOnLaunch(): Int = AUTO_PLAY

        fun desktopLyrics(): Int = DESKTOP_LYRICS

        fun mainTabPageSave(): Int = MAIN_TAB_PAGE_SAVE

        fun bootLaunch(): Int = BOOT_LAUNCH

        fun personalizedRec(): Int = PERSONALIZED_RECOMMEND
    }
}
