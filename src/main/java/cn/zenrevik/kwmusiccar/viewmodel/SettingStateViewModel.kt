/*
 * Fetches setting items from the server and writes each recognised one into local preferences. A
 * failed request retries itself every ten minutes on the main looper until it succeeds or the
 * ViewModel is cleared. `onCleared` sets a flag that stops new retries and removes any retry
 * already posted, so no request outlives the screen. Instances are created through the companion's
 * factory.
 */
package cn.zenrevik.kwmusiccar.viewmodel

import logging.Logger
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.model2.RequestResult
import model.SettingItem
import api.MusicApi
import cn.zenrevik.kwmusiccar.util.PreferenceUtil

class SettingStateViewModel : ViewModel() {

    /**
     * Retries are posted on the main looper. The handler is created lazily, on first use.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Volatile because it is set in `onCleared` and read in the request callback.
     */
    @Volatile
    private var cleared = false

    override fun onCleared() {
        cleared = true
        handler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    fun loadSettings() {
        // The callback goes straight to the response handler. Calling this again starts a separate
        // request.
        MusicApi.requestSettings {
            onSettingsResponse(it)
        }
    }

    private fun retryLoadSettings() {
        loadSettings()
    }

    private fun onSettingsResponse(response: RequestResult<List<SettingItem>?>?) {
        // A null response or any nonzero code counts as failure and schedules a retry. A success
        // with null data writes nothing and does not retry.
        if (response != null && response.getCode() == 0) {
            try {
                response.getData()?.let { settings ->
                    applySettings(settings)
                }
            } catch (e: Exception) {
                Logger.error(TAG, "设置配置项获取异常")
            }
        } else {
            //失败的状态下，需要重新获取
            Logger.error(TAG, "获取设置配置项出错了，10min后重新获取")
            // A failure that arrives after `onCleared` does not schedule a retry. The delay is 10
            // × 60 × 1000 = 600000 ms.
            if (!cleared) {
                handler.postDelayed({ retryLoadSettings() }, 10 * 60 * 1000L)
            }
        }
    }

    /**
     * Handles each recognised key in its own way; null items and unknown keys are skipped. For
     * most keys the state preference is written only when `enabled` is 1, while the matching show
     * flag always gets `value`.
     */
    private fun applySettings(settings: List<SettingItem?>) {
        for (item in settings) {
            when {
                item?.key == "personalRecommend" -> {
                    if (item.enabled == 1) {
                        PreferenceUtil.setRecommendOpenState(item.state)
                    }
                    PreferenceUtil.setItemValue(
                        "SETTING_RECOMMEND_OPEN_SHOW",
                        item.value
                    )
                }

                item?.key == "playInLaunch" -> {
                    if (item.enabled == 1) {
                        PreferenceUtil.setMainTabPageSaveState(item.state)
                    }
                    PreferenceUtil.setItemValue(
                        "SETTING_AUTOPALY_LAUNCH_SHOW",
                        item.value
                    )
                }

                item?.key == "dayNightModel" -> {
                    if (item.enabled == 1) {
                        PreferenceUtil.setDayNightModelState(item.state)
                    }
                    PreferenceUtil.setItemValue(
                        "SETTING_DAY_NIGHT_MODEL_SHOW",
                        item.value
                    )
                }

                // This key carries only a show flag; its state is never written.
                item?.key == "economyData" -> {
                    PreferenceUtil.setItemValue(
                        "SETTING_ECONOMY_DATA_SHOW",
                        item.value
                    )
                }

                item?.key == "launchInBoot" -> {
                    if (item.enabled == 1) {
                        PreferenceUtil.setBootLaunchState(item.state)
                    }
                    PreferenceUtil.setItemValue(
                        "SETTING_BOOT_LAUNCH_SHOW",
                        item.value
                    )
                }

                // This key writes only the state, and does so regardless of `enabled`.
                item?.key == "versionUpdate" -> {
                    PreferenceUtil.setUpdateState(item.state)
                }

                item?.key == "listenSave" -> {
                    if (item.enabled == 1) {
                        PreferenceUtil.setListenSaveState(item.state)
                    }
                    PreferenceUtil.setItemValue(
                        "SETTING_LISTEN_SAVE_SHOW",
                        item.value
                    )
                }

                item?.key == "showStatusBar" -> {
                    if (item.enabled == 1) {
                        PreferenceUtil.setStateBarState(item.state)
                    }
                    PreferenceUtil.setItemValue(
                        "SETTING_SHOW_STATEBAR_SHOW",
                        item.value
                    )
                }

                item?.key == "deskLyric" -> {
                    if (item.enabled == 1) {
                        PreferenceUtil.setDesktopLyricsState(item.state)
                    }
                    PreferenceUtil.setItemValue(
                        "SETTING_DESKTOP_LYRICS_SHOW",
                        item.value
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "SettingStateViewModel"

        fun createFactory(): ViewModelProvider.Factory {
            return SettingStateViewModelFactory()
        }

        /**
         * Always builds a SettingStateViewModel whatever class is requested; the unchecked cast
         * holds only when callers ask for this type.
         */
        private class SettingStateViewModelFactory : ViewModelProvider.Factory {
            @SuppressLint("un_safe_cast_issue")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SettingStateViewModel() as T
            }
        }
    }
}
