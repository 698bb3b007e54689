/*
 * Reads and writes the app's integer settings in the appconfig preference group. Each state is
 * stored as an int where 0 means enabled. Defaults come from the per-setting classes captured at
 * startup. Listen-save and recommend also update ConfigStore, and recommend broadcasts its change.
 * Day/night goes to SkinManager, which uses its own codes, and the two converter functions
 * translate between those codes and DayNightType ordinals.
 */
package cn.zenrevik.kwmusiccar.util

import logging.Logger
import app.activity.ConfigStore
import app.delegate.ModuleFacade
import app.music.event.MusicEventTypes
import app.player.VipListener
import app.skin.SkinManager
import event.EventBus
import prefs.PreferenceStore

object PreferenceUtil {
    fun setUpdateState(state: Int) {
        PreferenceStore.setInt(
            "appconfig",
            "SETTING_UPDATE_STATE",
            state,
            false
        )
    }

    /**
     * Enabled only when the stored value is 0. With nothing stored, UpdateStateSetting's startup
     * value decides.
     */
    val isUpdateEnabled: Boolean
        get() = PreferenceStore.getInt(
            "appconfig", "SETTING_UPDATE_STATE",
            UpdateStateSetting.cachedValue
        ) == 0

    fun setMainTabPageSaveState(state: Int) {
        PreferenceStore.setInt(
            "appconfig",
            "SETTING_MAIN_TAB_PAGE_SAVE_STATE",
            state,
            false
        )
    }

    val isMainTabPageSaveEnabled: Boolean
        get() = PreferenceStore.getInt(
            "appconfig", "SETTING_MAIN_TAB_PAGE_SAVE_STATE",
            MainTabPageSaveSetting.cachedValue
        ) == 0

    fun setBootLaunchState(state: Int) {
        PreferenceStore.setInt(
            "appconfig",
            "SETTING_BOOT_LAUNCH_STATE",
            state,
            false
        )
    }

    val isBootLaunchEnabled: Boolean
        get() = PreferenceStore.getInt(
            "appconfig", "SETTING_BOOT_LAUNCH_STATE",
            BootLaunchSetting.cachedValue
        ) == 0

    /**
     * Rejects ordinals outside 0..3. The ordinal is compared with the current skin mode converted
     * to an ordinal, and setDeepMode runs only on a change. For example, NIGHT (2) while the skin
     * code is 1 maps back to 2, so nothing happens. Nothing is written to appconfig here.
     */
    fun setDayNightModelState(ordinal: Int) {
        if (ordinal < 0 || ordinal >= DayNightType.values().size) {
            Logger.d("PrefrenceUtil", "setDayNithtModelState param is invalid $ordinal")
            return
        }
        if (ordinal != dayNightFromSetting(SkinManager.skinModeType)) {
            SkinManager.getInstance().setDeepMode(dayNightToSetting(ordinal))
        }
    }

    /**
     * Converts the saved DayNightType to a skin code. For example, a stored ordinal 3 resolves to
     * FLOW_TIME and returns -1.
     */
    fun getDayNightSetting(): Int {
        return dayNightToSetting(DayNightType.savedType.ordinal)
    }

    fun setStateBarState(state: Int) {
        PreferenceStore.setInt(
            "appconfig",
            "SETTING_SHOW_STATEBAR_STATE",
            state,
            false
        )
    }

    fun setDesktopLyricsState(state: Int) {
        PreferenceStore.setInt(
            "appconfig",
            "SETTING_DESKTOP_LYRICS_STATE",
            state,
            false
        )
    }

    val isDesktopLyricsEnabled: Boolean
        get() = PreferenceStore.getInt(
            "appconfig", "SETTING_DESKTOP_LYRICS_STATE",
            DesktopLyricsSetting.cachedValue
        ) == 0

    /**
     * ConfigStore is touched only when its flag differs. The preference is written every time,
     * even when unchanged.
     */
    fun setListenSaveState(state: Int) {
        var enabled = true
        if (state != 0) {
            enabled = false
        }
        if (enabled != ConfigStore.isDownloadWhenListen()) {
            ConfigStore.setDownloadWhenListen(enabled)
        }
        PreferenceStore.setInt(
            "appconfig",
            "SETTING_LISTEN_SAVE_STATE",
            state,
            false
        )
    }

    /**
     * Reads only the startup value, not the appconfig entry that setListenSaveState writes.
     */
    val isListenSaveEnabled: Boolean
        get() = ListenSaveSetting.cachedValue == 0

    fun setRecommendOpenState(state: Int) {
        var enabled = true
        if (state != 0) {
            enabled = false
        }
        // The event is posted only when the flag actually flips, so repeating the same state sends
        // nothing.
        if (enabled != ConfigStore.isRecommendEnabled()) {
            ConfigStore.setRecommendEnabled(enabled)
            EventBus.getInstance().post(MusicEventTypes.RECOMMEND_OPEN_CHANGED, RecommendSwitchNotifier(enabled))
        }
        PreferenceStore.setInt(
            "appconfig",
            "SETTING_RECOMMEND_OPEN_STATE",
            state,
            false
        )
    }

    val isRecommendOpenEnabled: Boolean
        get() = RecommendOpenSetting.cachedValue == 0

    /**
     * Reads from the ModuleFacade item map, not from appconfig, where setItemValue writes. A
     * missing flag gives 0.
     */
    fun getItemValue(itemFlag: String): Int {
        val itemValueMap = ModuleFacade.impl.getItemValueMap()
        return itemValueMap[itemFlag] as Int? ?: 0
    }

    fun setItemValue(itemFlag: String, value: Int) {
        PreferenceStore.setInt("appconfig", itemFlag, value, false)
    }

    fun isItemEnabled(itemFlag: String, default: Int): Boolean {
        return PreferenceStore.getInt(
            "appconfig",
            itemFlag, default
        ) == 0
    }

    /**
     * Maps skin codes -1, 0, 1, 2 to ordinals 3, 1, 2, 0. Any other code, such as 5, gives
     * FLOW_SYSTEM (0).
     */
    fun dayNightFromSetting(setting: Int): Int {
        return when (setting) {
            -1 -> DayNightType.FLOW_TIME.ordinal
            0 -> DayNightType.LIGHT.ordinal
            1 -> DayNightType.NIGHT.ordinal
            2 -> DayNightType.FLOW_SYSTEM.ordinal
            else -> DayNightType.FLOW_SYSTEM.ordinal
        }
    }

    /**
     * Inverse of dayNightFromSetting. For example, LIGHT (1) returns 0. FLOW_SYSTEM and any
     * unknown ordinal both keep the default code 2.
     */
    fun dayNightToSetting(type: Int): Int {
        var setting = 2
        if (type != DayNightType.FLOW_SYSTEM.ordinal) {
            if (type == DayNightType.LIGHT.ordinal) {
                setting = 0
            } else if (type == DayNightType.NIGHT.ordinal) {
                setting = 1
            } else if (type == DayNightType.FLOW_TIME.ordinal) {
                setting = -1
            }
        }
        return setting
    }

    class RecommendSwitchNotifier(private val enabled: Boolean) :
        EventBus.EventCallback<VipListener?>() {
        /**
         * Casts ob to VipListener and passes the new recommend flag. A null ob throws through the
         * !! assertion.
         */
        override fun call() {
            (ob as VipListener?)!!.onVipStatus(enabled)
        }
    }
}
