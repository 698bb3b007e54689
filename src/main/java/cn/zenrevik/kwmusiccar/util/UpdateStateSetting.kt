/*
 * Reads the update setting once at class load; a missing key gives 0.
 */
package cn.zenrevik.kwmusiccar.util

import app.delegate.ModuleFacade

class UpdateStateSetting {
    companion object {
        val cachedValue: Int =
            ModuleFacade.impl.getSettingsMap()["SETTING_UPDATE_STATE"] as Int? ?: 0
    }
}
