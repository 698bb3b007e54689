/*
 * Holds a free-trial playback configuration that is stored as a JSON string in PreferenceStore
 * under the "PlayControl" group. The "guess_like" position uses its own key and every other
 * position shares a second key. loadConfig overwrites the fields from the stored JSON, and
 * saveConfig writes them back, choosing the key from limitFreePosition. createDefault builds an
 * instance with max count -1 and timestamp 0, so isUnavailable reports true until a valid config
 * is loaded. setTipText keeps the tip text and the showLimitFreeTip flag consistent.
 */
package cn.zenrevik.mod.limitfreeplay

import android.text.TextUtils
import org.json.JSONObject
import prefs.PreferenceStore

/**
 * 限制免费播放配置数据类
 */
class LimitFreePlayConfig(
	var configVersion:Int,
	var limitFreePosition:String?,
	var isEnableLimitFreePlay:Boolean,
	var showLimitFreeTip:Boolean,
	/**
	 * -1表示异常
	 */
	var limitFreeMaxCount:Int,
	/**
	 * -1表示异常
	 */
	var audioTipFrequency:Int,
	/**
	 * 0表示异常
	 */
	var configTimestamp:Long,
	var audioTipUrl:String?,
	/**
	 * 提示条文案1
	 */
	var promptBar:String?,
	/**
	 * 提示条文案2
	 */
	var promptBar2:String?,
	/**
	 * 图标
	 */
	var icon:String?,
	/**
	 * 付费跳转链接
	 */
	var payUrl:String?,
	/**
	 * 剩余试听次数
	 */
	var retryCount: Int,
	/**
	 * 剩余有效期
	 */
	var expireTime: Long,
	/**
	 * 弹窗TTS地址
	 */
	var exhaustVoiceUrl: String?,
) {
	/**
	 * 是否不可用
	 */
	fun isUnavailable(): Boolean {
		// The config is unavailable when the max count is -1, which is loadConfig's fallback when
		// the key is missing, or when the timestamp is zero or negative; the default instance (-1,
		// 0) fails on both.
		return -1==this.limitFreeMaxCount || this.configTimestamp <= 0
	}

	/**
	 * 配置已失效（同不可用）
	 */
	fun isExpired(): Boolean = isUnavailable()

	/**
	 * 限免标签文案：提示文案（可能为null）
	 */
	fun getLabel(): String? = showLimitFreeTipText

	var sessionKey: String? = null

	/**
	 * 原始TipText（可能为null）
	 */
	private var showLimitFreeTipText: String? = null

	/**
	 * An empty or null tip text forces showLimitFreeTip off, so this has to run after the flag is
	 * assigned, or the flag would be set back on.
	 */
	fun setTipText(tipText: String?) {
		this.showLimitFreeTipText = tipText
		if (TextUtils.isEmpty(tipText)) {
			showLimitFreeTip = false
		}
	}

	companion object {
		/**
		 * The arguments are positional: configVersion -1, empty position, both flags false, max
		 * count -1, audioTipFrequency 1, timestamp 0, empty strings, retryCount -1, expireTime 0
		 * and an empty exhaustVoiceUrl.
		 */
		fun createDefault(): LimitFreePlayConfig {
			return LimitFreePlayConfig(
				-1, "",
				false, false, -1, 1,
				0,
				"",
				"",
				"",
				"",
				"",
				-1,
				0,
				""
			)
		}
	}

	fun loadConfig(position: String?) {
		// Only "guess_like" selects the _guss key; any other value, including null, reads the data
		// key.
		val config =
			if (position == "guess_like") PreferenceStore.getString("PlayControl", "sl_limit_free_play_config_guss", "") //猜你喜欢：试听配置
			else PreferenceStore.getString("PlayControl", "sl_limit_free_play_config_data", "") //数据区：试听配置
		// With nothing stored, every field keeps its current value.
		if (TextUtils.isEmpty(config)) {
			return
		}

		// A parse failure is swallowed; if JSONObject throws, no field is changed.
		try {
			val obj = JSONObject(config)

			isEnableLimitFreePlay = obj.optBoolean("enableLimitFreePlay")
			showLimitFreeTip = obj.optBoolean("showLimitFreeTip")
			limitFreeMaxCount = obj.optInt("limitFreeMaxCount", -1)
			audioTipFrequency = obj.optInt("audioTipFrequency", -1)
			configTimestamp = obj.optLong("configTimestamp", 0)
			audioTipUrl = obj.optString("audioTipUrl", "")
			// This runs after showLimitFreeTip is read, so an empty tip text overrides a true flag
			// from the JSON.
			setTipText(obj.optString("showLimitFreeTipText", ""))
			limitFreePosition = obj.optString("limitFreePosition", "")
			promptBar = obj.optString("promptBar", "")
			promptBar2 = obj.optString("promptBar2", "")
			icon = obj.optString("icon", "")
			payUrl = obj.optString("payUrl", "")
			exhaustVoiceUrl = obj.optString("exhaustVoiceUrl")

			// A missing limitFreeMaxCount disables the feature even if the JSON enables it.
			if (-1 == limitFreeMaxCount) {
				isEnableLimitFreePlay = false
			}
		} catch (e: Exception) {
		}
	}

	/**
	 * 将当前试听配置保存到本地
	 */
	fun saveConfig() {
		// configVersion, retryCount, expireTime and sessionKey are not written, so they do not
		// survive a save and load.
		val obj = JSONObject()

		obj.put("limitFreePosition", limitFreePosition)
		obj.put("enableLimitFreePlay", isEnableLimitFreePlay)
		obj.put("showLimitFreeTip", showLimitFreeTip)
		obj.put("limitFreeMaxCount", limitFreeMaxCount)
		obj.put("audioTipFrequency", audioTipFrequency)
		obj.put("configTimestamp", configTimestamp)
		obj.put("audioTipUrl", (audioTipUrl ?: ""))
		obj.put("showLimitFreeTipText", (showLimitFreeTipText ?: ""))
		obj.put("promptBar", (promptBar ?: ""))
		obj.put("promptBar2", (promptBar2 ?: ""))
		obj.put("icon", (icon ?: ""))
		obj.put("payUrl", (payUrl ?: ""))
		obj.put("exhaustVoiceUrl",exhaustVoiceUrl)

		// The key comes from the limitFreePosition field, which loadConfig fills from the JSON
		// rather than from its position argument.
		if (limitFreePosition == "guess_like") {
			//猜你喜欢：试听配置
			PreferenceStore.putString("PlayControl", "sl_limit_free_play_config_guss", obj.toString(), false)
		} else {
			//数据区：试听配置的默认取值位置
			PreferenceStore.putString("PlayControl", "sl_limit_free_play_config_data", obj.toString(), false)
		}
	}
}
