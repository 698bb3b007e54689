/*
 * Reads the recommend setting once at class load; a missing key gives 0.
 */
package cn.zenrevik.kwmusiccar.util

import app.delegate.ModuleFacade

class RecommendOpenSetting {
    companion object {
        val cachedValue: Int =
            ModuleFacade.impl.getSettingsMap()["SETTING_RECOMMEND_OPEN_STATE"] as Int? ?: 0
    }
}
