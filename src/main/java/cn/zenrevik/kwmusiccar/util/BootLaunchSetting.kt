/*
 * Reads the boot-launch setting once at class load; a missing key gives 1.
 */
package cn.zenrevik.kwmusiccar.util

import app.delegate.ModuleFacade

class BootLaunchSetting {
    companion object {
        val cachedValue: Int =
            ModuleFacade.impl.getSettingsMap()["SETTING_BOOT_LAUNCH_STATE"] as Int? ?: 1
    }
}
