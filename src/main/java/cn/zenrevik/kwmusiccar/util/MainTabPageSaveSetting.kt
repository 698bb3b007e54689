/*
 * Reads the main tab page save setting once at class load; a missing key gives 0.
 */
package cn.zenrevik.kwmusiccar.util

import app.delegate.ModuleFacade

class MainTabPageSaveSetting {
    companion object {
        val cachedValue: Int =
            ModuleFacade.impl.getSettingsMap()["SETTING_MAIN_TAB_PAGE_SAVE_STATE"] as Int? ?: 0
    }
}
