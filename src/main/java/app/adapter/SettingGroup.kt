package app.adapter

import setting.SettingEntry

/**
 * A titled block of the settings screen; its first entry's type decides how it is shown.
 */
class SettingGroup(val title: String, val items: List<SettingEntry>)
