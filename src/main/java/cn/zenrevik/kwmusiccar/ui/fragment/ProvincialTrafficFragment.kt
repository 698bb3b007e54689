/*
 * A settings screen for mobile data usage: it shows the total traffic reported by VolumeCalculator
 * and two limits, one for quality and one for play cache. Each limit has an on/off switch and a
 * tappable row, and their state lives in TrafficUtils. onViewCreated binds every view first, then
 * fills in the usage, applies the day/night colours, writes the limit text and syncs the switches.
 * Toggling a switch writes the new flag to TrafficUtils before recolouring, because
 * updateTextColors reads the flags back from there. A row opens a limit dialog only while its
 * switch is on, and closing the dialog refreshes the limit text.
 */
package cn.zenrevik.kwmusiccar.ui.fragment

import logging.Logger
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.activity.TrafficUtils
import app.skin.SkinManager
import cn.zenrevik.base.uilib.ImageSwitch
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.base.util.VolumeCalculator
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import java.text.DecimalFormat

/**
 * One OnClickListener serves both switches and both rows, and onClick tells them apart by view id.
 */
class ProvincialTrafficFragment : BaseKuwoFragment(), View.OnClickListener {
    private val tag = "ProvincialTrafficFragment"
    /**
     * Every view reference stays null until onViewCreated binds it, so the update methods run
     * against nulls if called earlier.
     */
    private var qualitySwitch: ImageSwitch? = null
    private var playCacheSwitch: ImageSwitch? = null
    private var qualityTrafficMessage: TextView? = null
    private var playCacheTrafficMessage: TextView? = null
    private var qualityLimitTraffic: TextView? = null
    private var playCacheLimitTraffic: TextView? = null
    private var playCacheDesc: TextView? = null
    private var qualityDesc: TextView? = null
    private var playCacheTitle: TextView? = null
    private var qualityTitle: TextView? = null
    private var qualityRightIcon: ImageView? = null
    private var playCacheRightIcon: ImageView? = null
    private var trafficTitle: TextView? = null
    private var trafficIcon: ImageView? = null
    private var trafficText: TextView? = null
    private var qualityRow: RelativeLayout? = null
    private var playCacheRow: RelativeLayout? = null
    private var qualityTrafficLayout: LinearLayout? = null
    private var playCacheTrafficLayout: LinearLayout? = null
    private var qualityLine: View? = null
    private var playCacheLine: View? = null

    /**
     * The content layout is picked once, at construction, from the device orientation; rotating
     * later does not swap layouts.
     */
    init {
        setTopLayoutId(R.layout.fragment_title)
        setContentLayoutId(if (DeviceUtils.isVertical()) {
            R.layout.layout_provincial_traffic_ver
        } else {
            R.layout.layout_provincial_traffic
        })
    }

    /**
     * Runs on theme changes and once from onViewCreated. It recolours the static parts for the
     * given mode and then calls updateTextColors, so the on/off dimming is redone in the new
     * theme's colours.
     */
    override fun updateLoginState(isNightMode: Boolean) {
        super.updateLoginState(isNightMode)
        ViewUtils.setBackgroundColor(if (isNightMode) {
            SkinManager.getInstance().getColor(R.color.deep_background)
        } else {
            SkinManager.getInstance().getColor(R.color.main_background_color)
        }, rootView)

        if (isNightMode) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), trafficTitle)
            ViewUtils.setImageResource(R.drawable.traffic_icon_white, trafficIcon)
            ViewUtils.setBackgroundResource(R.drawable.shape_black_login_dialog_bg, qualityTrafficLayout, playCacheTrafficLayout)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), qualityTitle, playCacheTitle, trafficText)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), qualityDesc, playCacheDesc)
            ViewUtils.setBackgroundResource(R.color.deep_text_c4, qualityLine, playCacheLine)
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), trafficTitle)
            ViewUtils.setImageResource(R.drawable.traffic_icon_black, trafficIcon)
            ViewUtils.setBackgroundResource(R.drawable.shape_white_login_dialog_bg, qualityTrafficLayout, playCacheTrafficLayout)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), qualityTitle, playCacheTitle, trafficText)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), qualityDesc, playCacheDesc)
            ViewUtils.setBackgroundResource(R.color.shallow_text_c4, qualityLine, playCacheLine)
        }
        updateTextColors(isNightMode)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // The shared title layout has a search entry that this screen hides.
        rootView.findViewById<LinearLayout>(R.id.iv_search).visibility = View.GONE
        val tvTitle = rootView.findViewById<TextView>(R.id.text_title)
        tvTitle.text = KwApp.getInstance().getString(R.string.provincial_traffic)

        qualitySwitch = rootView.findViewById(R.id.image_quality_switch)
        qualitySwitch?.setOnClickListener(this)
        playCacheSwitch = rootView.findViewById(R.id.image_play_cache_switch)
        playCacheSwitch?.setOnClickListener(this)

        qualityRow = rootView.findViewById(R.id.rl_set_quality_traffic)
        qualityRow?.setOnClickListener(this)
        playCacheRow = rootView.findViewById(R.id.rl_set_play_cache_traffic)
        playCacheRow?.setOnClickListener(this)

        playCacheTrafficMessage = rootView.findViewById(R.id.tv_play_cache_traffic_message)
        qualityTrafficMessage = rootView.findViewById(R.id.tv_quality_traffic_message)
        qualityLimitTraffic = rootView.findViewById(R.id.tv_quality_limit_traffic)
        playCacheLimitTraffic = rootView.findViewById(R.id.tv_play_cache_limit_traffic)

        playCacheDesc = rootView.findViewById(R.id.tv_play_cache_desc)
        qualityDesc = rootView.findViewById(R.id.tv_quality_desc)

        playCacheTitle = rootView.findViewById(R.id.tv_play_cache_title)
        qualityTitle = rootView.findViewById(R.id.tv_quality_title)

        qualityRightIcon = rootView.findViewById(R.id.img_quality_right)
        playCacheRightIcon = rootView.findViewById(R.id.img_play_cache_right)

        trafficTitle = rootView.findViewById(R.id.tv_traffic_title)
        trafficIcon = rootView.findViewById(R.id.img_traffic)
        trafficText = rootView.findViewById(R.id.tv_traffic)

        qualityTrafficLayout = rootView.findViewById(R.id.ll_quality_traffic)
        playCacheTrafficLayout = rootView.findViewById(R.id.ll_play_cache_traffic)

        qualityLine = rootView.findViewById(R.id.line_quality)
        playCacheLine = rootView.findViewById(R.id.line_play_cache)

        // This must run after all the findViewById calls above, since every update writes into the
        // fields bound there.
        updateTrafficUsage()
        updateLoginState(SkinManager.getInstance().isNightMode())
        updateLimitText()
        syncSwitches()
    }

    /**
     * Reads the current volume and writes a formatted string to trafficText, logging it as well.
     */
    private fun updateTrafficUsage() {
        // usage is in MB; shown in GB from 1024 MB on
        val volume = VolumeCalculator.getVolume()
        // For example, 512 becomes "512MB" and 0 or a negative value becomes "0MB". At 1536, 1536
        // / 1024 = 1.5 gives "1.5GB", and 1024 gives "1.0GB" because the pattern always keeps one
        // decimal.
        val usage = if (volume < 1024) {
            if (volume > 0) "${volume}MB" else "0MB"
        } else {
            val gbValue = DecimalFormat("#.0").format((volume / 1024.0f).toDouble())
            "${gbValue}GB"
        }
        Logger.log(tag, "traffic use:$usage")
        trafficText?.text = usage
    }

    /**
     * Ids not listed here are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.image_quality_switch -> toggleQuality()
            R.id.image_play_cache_switch -> togglePlayCache()
            // The row passes the matching type code from TrafficUtils; showLimitDialog may still
            // decline to open.
            R.id.rl_set_quality_traffic -> {
                val trafficUtils = TrafficUtils
                showLimitDialog(trafficUtils.getTypeQuality())
            }
            R.id.rl_set_play_cache_traffic -> {
                val trafficUtils = TrafficUtils
                showLimitDialog(trafficUtils.getTypePlayCache())
            }
        }
    }

    /**
     * The new state is the inverse of the flag stored in TrafficUtils, not of the view's own
     * selection. It returns without changing anything if the switch is not bound yet.
     */
    private fun toggleQuality() {
        val trafficUtils = TrafficUtils
        val button = qualitySwitch ?: return
        button.isSelected = !trafficUtils.isQualityTrafficOpen()
        // The flag must be stored before updateTextColors, which reads it back to pick the
        // colours.
        trafficUtils.setQualityTraffic(button.isSelected)
        updateTextColors(SkinManager.getInstance().isNightMode())
    }

    /**
     * The new state comes from the view's current selection, so it matches the stored flag only
     * after syncSwitches has aligned the view.
     */
    private fun togglePlayCache() {
        val trafficUtils = TrafficUtils
        val button = playCacheSwitch ?: return
        button.isSelected = !button.isSelected
        trafficUtils.setPlayCacheTraffic(button.isSelected)
        updateTextColors(SkinManager.getInstance().isNightMode())
    }

    // dimmed colors and icons for a limit that is switched off
    private fun updateTextColors(isNightMode: Boolean) {
        val trafficUtils = TrafficUtils
        val openQuality = trafficUtils.isQualityTrafficOpen()
        val openPlayCache = trafficUtils.isPlayCacheTrafficOpen()
        // Each limit is handled on its own. When on, it gets full-strength text and the plain
        // arrow; when off, it gets the c3 text colour and the alpha arrow drawable, in white
        // variants for night and black for day.
        if (isNightMode) {
            if (openQuality) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), qualityTrafficMessage, qualityLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_white, qualityRightIcon)
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), qualityTrafficMessage, qualityLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_white_apha, qualityRightIcon)
            }
            if (openPlayCache) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), playCacheTrafficMessage, playCacheLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_white, playCacheRightIcon)
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), playCacheTrafficMessage, playCacheLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_white_apha, playCacheRightIcon)
            }
        } else {
            if (openQuality) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), qualityTrafficMessage, qualityLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_black, qualityRightIcon)
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), qualityTrafficMessage, qualityLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_black_alpha, qualityRightIcon)
            }
            if (openPlayCache) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), playCacheTrafficMessage, playCacheLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_black, playCacheRightIcon)
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), playCacheTrafficMessage, playCacheLimitTraffic)
                ViewUtils.setImageResource(R.drawable.traffic_right_icon_black_alpha, playCacheRightIcon)
            }
        }
    }

    /**
     * Any type other than the quality type is treated as play cache. Nothing opens while the
     * matching limit is switched off.
     */
    private fun showLimitDialog(type: Int) {
        val trafficUtils = TrafficUtils
        if (type == trafficUtils.getTypeQuality()) {
            if (!trafficUtils.isQualityTrafficOpen()) {
                return
            }
        } else {
            if (!trafficUtils.isPlayCacheTrafficOpen()) {
                return
            }
        }
        val dialog = DialogUtils.showStyledDialog(type)
        // Closing the dialog re-reads both limits, so a value chosen in the dialog shows up at
        // once.
        dialog.setOnDismissListener { updateLimitText() }
    }

    /**
     * Limits come from TrafficUtils.getLimit as Float GB values. A positive limit prints with
     * Kotlin's Float formatting, so 2.5 gives "2.5GB" and 2 gives "2.0GB"; zero or a negative
     * value gives "0GB".
     */
    private fun updateLimitText() {
        val trafficUtils = TrafficUtils
        val qualityLimit = trafficUtils.getLimit(trafficUtils.getTypeQuality())
        val playCacheLimit = trafficUtils.getLimit(trafficUtils.getTypePlayCache())
        val qualityLimitText = if (qualityLimit > 0f) {
            "${qualityLimit}GB"
        } else {
            "0GB"
        }
        qualityLimitTraffic?.text = qualityLimitText
        val playCacheLimitText = if (playCacheLimit > 0f) {
            "${playCacheLimit}GB"
        } else {
            "0GB"
        }
        playCacheLimitTraffic?.text = playCacheLimitText
    }

    /**
     * Copies the stored flags onto the switch views' selected state. Unbound views are skipped.
     */
    fun syncSwitches() {
        val trafficUtils = TrafficUtils
        val openQuality = trafficUtils.isQualityTrafficOpen()
        val openPlayCache = trafficUtils.isPlayCacheTrafficOpen()
        qualitySwitch?.isSelected = openQuality
        playCacheSwitch?.isSelected = openPlayCache
    }
}
