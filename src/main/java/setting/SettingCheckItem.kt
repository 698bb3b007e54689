package setting

/**
 * An entry shown as a tile of the settings grid.
 */
open class SettingCheckItem : SettingEntry(TYPE.CHECK)
