package setting

/**
 * An entry of the settings screen. Its itemType decides how its group is shown; parentPosition is
 * the index of its group in the screen's list, set when the list is built.
 */
abstract class SettingEntry(val itemType: Int) {
    var parentPosition: Int? = null
        private set

    fun setPosition(groupIndex: Int) {
        parentPosition = groupIndex
    }

    object TYPE {
        const val TITLE = 0
        const val SWITCH = 1
        const val CHECK = 2
        const val RADIO = 3
    }
}
