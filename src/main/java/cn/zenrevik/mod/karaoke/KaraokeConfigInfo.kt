package cn.zenrevik.mod.karaoke

import logging.Logger
import org.json.JSONObject

data class KaraokeConfigInfo(
    val type: String?,
    val status: Int,
    val uniqueId: String?,//区分不同套餐类型
    val seconds: Int,//弹气泡间隔
    val num: Int,//弹气泡的频次
    val tryStartInfo: KaraokeTryInfo?,//试唱开始提示
    val tryingInfo: KaraokeTryInfo?,//试唱中
    val tryEndInfo: KaraokeTryInfo?//试唱结束
) {
    val startInfo get() = tryStartInfo
    val endInfo get() = tryEndInfo
    /** The trial's length in ms, as KaraokeManger counts it. */
    val tryTime get() = seconds * 1000
    /** Time left once the trial has ended: none. */
    val endTime get() = 0
    val tryEndTime get() = 0
    /** The id the config is tied to. */
    val musicId get() = uniqueId

    companion object {
        /**
         * Only null content returns null. Malformed or empty text throws JSONException to the
         * caller.
         */
        fun parse(content: String?): KaraokeConfigInfo? {
            if (content == null) return null
            Logger.log("KaraokeManger", "KaraokeConfigInfo:$content")
            val config = JSONObject(content)
            // optString gives "" for a missing key, so type and uniqueId are never null here, and
            // a missing number reads as 0.
            val type = config.optString("type")
            val status = config.optInt("status")
            val seconds = config.optInt("seconds")
            val num = config.optInt("num")
            val uniqueId = config.optString("uniqueId")

            // A missing sub-object reads as "", which KaraokeTryInfo.parse turns into null.
            val tryStartInfo = KaraokeTryInfo.parse(config.optString("tryStart"))
            val tryingInfo = KaraokeTryInfo.parse(config.optString("trying"))
            val tryEndInfo = KaraokeTryInfo.parse(config.optString("tryEnd"))
            return KaraokeConfigInfo(type, status, uniqueId, seconds, num, tryStartInfo, tryingInfo, tryEndInfo)
        }
    }
}
