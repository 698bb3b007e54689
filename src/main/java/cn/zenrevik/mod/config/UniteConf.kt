/*
 * Holds one SettingStateViewModel that is created on first access. refresh reloads its settings,
 * building the view model first if needed.
 */
package cn.zenrevik.mod.config

import androidx.lifecycle.ViewModelProvider
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.viewmodel.SettingStateViewModel

/**
 * 各种文件中统一的config数据
 */
object UniteConf {
    val settingStateViewModel by lazy {
        val application = KwApp.getInstance()
        val factory = SettingStateViewModel.createFactory()
        // Scoped to the application instance, so every caller shares this view model.
        ViewModelProvider(application, factory).get(SettingStateViewModel::class.java)
    }

    fun refresh() {
        settingStateViewModel.loadSettings()
    }
}
