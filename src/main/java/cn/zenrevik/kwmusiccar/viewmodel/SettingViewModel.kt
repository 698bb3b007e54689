/*
 * Builds the settings screen as titled groups of click, switch and title entries, choosing which
 * entries appear from preference flags and config values, and publishes the result through a state
 * flow. buildMineDataList does all reading and assembly on the IO dispatcher, stamps every entry
 * with its group index, and then replaces the flow value in one update. Observers read
 * settingItems, which starts empty and reflects each rebuild. setDayNightMode writes a stored flag
 * and posts it to listeners on the event bus.
 */
package cn.zenrevik.kwmusiccar.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.activity.ConfigStore
import app.adapter.SettingGroup
import app.delegate.ModuleFacade
import app.player.VipListener
import cn.zenrevik.kwmusiccar.util.PreferenceUtil
import setting.SettingClickItem
import setting.SettingEntry
import setting.SettingSwitchItem
import setting.SettingTitleItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import event.EventBus
import message.MessageIds
import config.ConfigManager

class SettingViewModel : ViewModel() {
    companion object {
        fun createFactory(): ViewModelProvider.Factory = SettingViewModelFactory()

        class SettingViewModelFactory : ViewModelProvider.Factory {
            @SuppressLint("un_safe_cast_issue")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Ignores modelClass and always builds a SettingViewModel, so the unchecked cast
                // holds only when that class is requested.
                return SettingViewModel() as T
            }
        }
    }

    /**
     * Written only by buildMineDataList; each rebuild replaces the whole list rather than editing
     * it.
     */
    private val items = MutableStateFlow<List<SettingGroup>>(mutableListOf())
    /**
     * Lazily starts collecting on the first subscriber and keeps going while viewModelScope lives;
     * the initial value is the empty list items holds at construction.
     */
    val settingItems: StateFlow<List<SettingGroup>> = items
        .stateIn(viewModelScope, SharingStarted.Lazily, items.value)

    fun buildMineDataList() {
        val groups = mutableListOf<SettingGroup>()
        viewModelScope.launch(Dispatchers.IO) {
            val commonEntries = mutableListOf<SettingEntry>()
            // 设置项的默认显示状态
            val defShow: (String) -> Int = PreferenceUtil::getItemValue
            // The quality and effect entries are added unconditionally; the trailing numbers are
            // entry types, 1 and 4 here, with 3 for day-night below.
            commonEntries.add(
                SettingClickItem(
                    "音质设置",
                    cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.setting_icon_quality,
                    cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.setting_icon_quality_deep,
                    false,
                    1
                )
            )
            commonEntries.add(
                SettingClickItem(
                    "音效设置",
                    cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.setting_icon_effect,
                    cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.setting_icon_effect_deep,
                    false,
                    4
                )
            )
            // Each optional entry follows this pattern: isItemEnabled gets the key and that key's
            // default from getItemValue, and the entry is added only when it returns true.
            if (PreferenceUtil.isItemEnabled(
                    "SETTING_DAY_NIGHT_MODEL_SHOW",
                    defShow("SETTING_DAY_NIGHT_MODEL_SHOW")
                )
            ) {
                commonEntries.add(
                    SettingClickItem(
                        "日夜模式",
                        cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.setting_icon_daynight,
                        cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.setting_icon_daynight_deep,
                        false,
                        3
                    )
                )
            }
            if (commonEntries.isNotEmpty()) {
                groups += SettingGroup("", commonEntries)
            }

            val playbackEntries = mutableListOf<SettingEntry>()
            // Switch states are read once here and copied into the items, so later preference
            // changes show only after another build.
            val downloadWhileListen = ConfigStore.isDownloadWhenListen()
            val autoPlay = PreferenceUtil.isMainTabPageSaveEnabled
            PreferenceUtil.isDesktopLyricsEnabled
            val personalized = ConfigStore.isRecommendEnabled()
            // The download switch appears only while this config value is below 10, with 0 passed
            // as the getInt default.
            if (ConfigManager.getInstance().getInt("setting_downloadWhenListen", 0) < 10) {
                playbackEntries.add(
                    SettingSwitchItem(
                        "边听边存",
                        "",
                        downloadWhileListen,
                        SettingSwitchItem.Companion.DOWNLOAD_WHILE_LISTEN
                    )
                )
            }
            if (PreferenceUtil.isItemEnabled(
                    "SETTING_AUTOPALY_LAUNCH_SHOW",
                    defShow("SETTING_AUTOPALY_LAUNCH_SHOW")
                )
            ) {
                playbackEntries.add(
                    SettingSwitchItem(
                        "启动后自动播放",
                        "",
                        autoPlay,
                        SettingSwitchItem.Companion.AUTO_PLAY
                    )
                )
            }
            if (playbackEntries.isNotEmpty()) {
                groups += SettingGroup("播放设置", playbackEntries)
            }

            val generalEntries = mutableListOf<SettingEntry>()
            if (PreferenceUtil.isItemEnabled(
                    "SETTING_ECONOMY_DATA_SHOW",
                    defShow("SETTING_ECONOMY_DATA_SHOW")
                )
            ) {
                generalEntries.add(SettingTitleItem("省流设置", type = 7))
            }
            if (PreferenceUtil.isItemEnabled(
                    "SETTING_BOOT_LAUNCH_SHOW",
                    defShow("SETTING_BOOT_LAUNCH_SHOW")
                )
            ) {
                generalEntries.add(
                    SettingSwitchItem(
                        "开机启动星河播放器",
                        "设备支持应用自启，并授予星河相应权限",
                        PreferenceUtil.isBootLaunchEnabled,
                        SettingSwitchItem.Companion.BOOT_LAUNCH
                    )
                )
            }
            // The personalized switch depends on the player module being ready at build time, not
            // on a preference.
            if (ModuleFacade.impl.isPlayerReady) {
                generalEntries.add(
                    SettingSwitchItem(
                        "个性化推荐",
                        isChecked = personalized,
                        type = SettingSwitchItem.Companion.PERSONALIZED_RECOMMEND
                    )
                )
            }
            // Unlike the other groups, this one is added even when it has no entries.
            groups += SettingGroup("通用设置", generalEntries)

            // Positions are group indexes and shift with which groups exist: with all three
            // groups, general entries get 2, but with an empty playback group they get 1.
            groups.forEachIndexed { groupIndex, group ->
                group.items.forEach { entry -> entry.setPosition(groupIndex) }
            }
            // Published from the IO coroutine; MutableStateFlow accepts updates from any thread.
            items.update { groups }
        }
    }

    /**
     * Writes the flag through setRecommendEnabled, then posts to the VIP_LISTENER channel a
     * callback that hands the same flag to onVipStatus.
     */
    fun setDayNightMode(darkMode: Boolean) {
        ConfigStore.setRecommendEnabled(darkMode)
        EventBus.getInstance().post(
            MessageIds.VIP_LISTENER,
            object : EventBus.EventCallback<VipListener>() {
                override fun call() {
                    ob!!.onVipStatus(darkMode)
                }
            })
    }
}
