package setting

/**
 * A choice of a single-choice settings group; one of the group is checked.
 */
class SettingCategory : SettingEntry(TYPE.RADIO) {
    var isChecked: Boolean = false
}
