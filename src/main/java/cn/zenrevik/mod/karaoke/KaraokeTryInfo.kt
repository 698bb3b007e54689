/*
 * Holds one stage's prompt settings for a karaoke trial, parsed from a JSON object string. It
 * exposes stage-named aliases over a few shared text fields. A numeric field reads -1 when its key
 * is absent or not numeric, and a text field reads an empty string, so a missing number can be
 * told apart from 0.
 */
package cn.zenrevik.mod.karaoke

import org.json.JSONObject

data class KaraokeTryInfo(
    val showSecond: Int,//展现的时长
    val text: String,//文案
    val type: Int,//跳转类型
    val bubbleMaxShowNUm: Int,//气泡每日最多曝光次数
    val bubbleFrequency: Int,//气泡曝光频率
    val animationDayNum: Int,//每天动画曝光次数
    val animationOpenPageNum: Int,//同一个界面动画曝光次数
    val animationShowNum: Int,//动画每日曝光次数
    val animationShowSecond: Int,//动画时长
    val skipUrl: String?,//跳转链接
    val notVipText: String?,//非会员文案
    val notVipButText: String?,//非会员按钮文案
    val tryingCloseText: String?,//试唱结束文案
    val tryingCloseButText: String?,//试唱结束按钮文案
    val butText: String,//按钮文案
) {
    // The guides read the texts by stage: the non-VIP texts at the start (the 30-second try), the
    // plain texts while trying, the closing texts at the end.
    val startTitle get() = notVipText
    val startContent get() = notVipButText
    val try30Guide get() = notVipText
    val try30Tips get() = notVipButText
    /**
     * tryingTitle, tryingGuide and guide all return the same text field, so a change to the "text"
     * key shows up in all three.
     */
    val tryingTitle get() = text
    val tryingContent get() = butText
    val tryingGuide get() = text
    val tryingTips get() = butText
    val guide get() = text
    val tips get() = butText
    val endTitle get() = tryingCloseText
    val endContent get() = tryingCloseButText

    companion object {
        fun parse(content: String?): KaraokeTryInfo? {
            // Null or empty input returns null, but any other malformed JSON makes the JSONObject
            // constructor throw.
            if (content.isNullOrEmpty()) return null
            val info = JSONObject(content)
            val showSecond = info.optInt("showSecond", -1)
            val text = info.optString("text")
            val type = info.optInt("type", -1)

            // The JSON keys differ from the property names: "showNum" fills bubbleMaxShowNUm and
            // "openPlayPageNum" fills bubbleFrequency.
            val bubbleMaxShowNum = info.optInt("showNum", -1)
            val bubbleFrequency = info.optInt("openPlayPageNum", -1)
            val animationDayNum = info.optInt("animationDayNum", -1)
            val animationOpenPageNum = info.optInt("animationOpenPageNum", -1)
            val animationShowNum = info.optInt("animationShowNum", -1)
            val animationShowSecond = info.optInt("animationShowSecond", -1)
            // optString yields an empty string for a missing key, so these nullable fields are
            // never left null by parse.
            val skipUrl = info.optString("skipUrl")

            val notVipText = info.optString("notVipText")
            val notVipButText = info.optString("notVipButText")
            val tryingCloseText = info.optString("tryingCloseText")
            val tryingCloseButText = info.optString("tryingCloseButText")
            val butText = info.optString("butText")

            // Arguments are positional, so they must follow the constructor's order; swapping two
            // Int fields would still compile.
            return KaraokeTryInfo(
                showSecond, text, type,
                bubbleMaxShowNum, bubbleFrequency, animationDayNum, animationOpenPageNum, animationShowNum,
                animationShowSecond,
                skipUrl, notVipText, notVipButText, tryingCloseText, tryingCloseButText, butText
            )
        }
    }
}
