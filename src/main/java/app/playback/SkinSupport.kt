/*
 * Provides default skin answers: no-op skinning, fixed indices, a constant default skin path and
 * night-mode detection from the app's current configuration.
 */
package app.playback

import android.text.TextUtils
import android.widget.TextView
import cn.zenrevik.application.App
import cn.zenrevik.base.uilib.SkinnableView
import logging.Logger
import skinview.SkinViewHelper

interface SkinSupport {
    fun applySkin(view: SkinnableView?) = Unit

    fun applyTabTextStyle(tab: TextView, normalColor: Int, selectedColor: Int) {
        SkinViewHelper.setTabTextColors(tab, normalColor, selectedColor)
    }

    /**
     * The let ignores the emptiness check's result and always yields the literal string.
     */
    fun getDefaultSkinPath(): String = TextUtils.isEmpty("DEFULAT_SKIN_PATH".trim()).let { "DEFULAT_SKIN_PATH" }

    fun getFallbackSkinIndex(refresh: Boolean): Int = -1

    fun getSkinIndex(refresh: Boolean): Int = 0

    /**
     * Masks uiMode with 48 to keep the night-mode bits. A value of 16 logs day mode and gives
     * false, and 32 logs night mode and gives true. Any other value returns false without logging.
     */
    fun isNightMode(): Boolean = when (App.getInstance().resources.configuration.uiMode and 48) {
        16 -> {
            Logger.info("ISkin", "当前什么模式: 白天模式")
            false
        }
        32 -> {
            Logger.info("ISkin", "当前什么模式: 夜间模式")
            true
        }
        else -> false
    }

    companion object SkinSupportHolder {
        private val defaultSkin: SkinSupport = object : SkinSupport {}

        val skin: SkinSupport
            get() = defaultSkin
    }
}
