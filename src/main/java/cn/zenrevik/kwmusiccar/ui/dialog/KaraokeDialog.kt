/*
 * Shows a bottom-left karaoke panel with two dot bars, one for playback speed and one for pitch.
 * Each bar reads its starting position from PlayerManager and writes the user's pick back with
 * KaraokeSettingSrc.USER. The constructor builds the views, themes them from SkinManager, fills
 * both bars and registers a theme listener. The player listener is held only while the dialog is
 * attached, so speed changes made elsewhere move the speed bar while it is visible. Both bars map
 * a player value to a dot through selectValue, which needs an exact match.
 */
package cn.zenrevik.kwmusiccar.ui.dialog

import account.PlayerManager
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.zenrevik.base.util.DensityUtil
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.ui.view.DotProgressBar
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc
import model.DotInfo
import logging.Logger
import event.EventBus
import event.EventKeys
import app.player.event.EmptyPlayerListener
import app.skin.SkinManager

class KaraokeDialog(context: Context) : SkinAwareDialog(context, R.style.KwDialog) {

    private var closeButton: ImageView? = null
    private var background: LinearLayout? = null
    private var titleText: TextView? = null
    private var pitchTitle: TextView? = null
    private var speedTitle: TextView? = null
    private var pitchProgressBar: DotProgressBar? = null
    private var speedProgressBar: DotProgressBar? = null

    /**
     * Re-themes the open dialog when the skin mode changes; it is registered in init through
     * setListener.
     */
    private val themeListener = SkinAwareDialog.ModeChangeListener { isNight ->
        this.onThemeChanged(isNight)
    }
    /**
     * Both callbacks ignore their argument and re-read PlayerManager's current speed, so the bar
     * follows whatever speed the player holds at that moment.
     */
    private val settingListener = object : EmptyPlayerListener() {
        override fun onVolumeChanged(value: Float) {
            speedProgressBar?.let { refreshBar(it, PlayerManager.getInstance().speed, true) }
        }

        override fun onSpeedChanged(value: Float) {
            speedProgressBar?.let { refreshBar(it, PlayerManager.getInstance().speed, true) }
        }
    }

    init {
        initViews()
        setListener(themeListener)
    }

    /**
     * Gives axis labels for the 25 pitch steps, mapping step i to i - 12. Only every sixth step
     * (0, 6, 12, 18, 24) gets text; every other step stays unlabeled with an empty string.
     */
    private fun getPitchText(step: Int): String = when (step) {
        0 -> "-12"
        6 -> "-6"
        12 -> "0"
        18 -> "6"
        24 -> "12"
        else -> ""
    }

    /**
     * Gives labels for the 16 speed steps: step 0 is 0.5X and each five steps add 0.5X, so steps
     * 0, 5, 10 and 15 are labeled and the rest are empty.
     */
    private fun getSpeedText(step: Int): String = when (step) {
        0 -> "0.5X"
        5 -> "1.0X"
        10 -> "1.5X"
        15 -> "2.0X"
        else -> ""
    }

    private fun refreshBar(bar: DotProgressBar, value: Float, isSpeed: Boolean) {
        selectValue(bar, value, isSpeed)
    }

    /**
     * Moves the bar's selection to the first dot whose value equals the given one exactly; isSpeed
     * is not read. With no match, such as a speed of 1.25 that lies between steps, the selection
     * falls back to position 0 with empty text.
     */
    private fun selectValue(bar: DotProgressBar, value: Float, isSpeed: Boolean) {
        var pos = 0f
        var text = ""
        for (dot in bar.dots) {
            if (dot.value == value) {
                pos = dot.position
                text = dot.text
                break
            }
        }
        bar.setSelect(pos, text)
    }

    private fun initViews() {
        val width = context.resources.getDimensionPixelSize(R.dimen.x640)
        val height = context.resources.getDimensionPixelSize(R.dimen.x392)
        val view = View.inflate(context, R.layout.dialog_karaoke_setting, null)
        setContentView(view, ViewGroup.LayoutParams(width, height))

        // Anchors the window to the bottom-left corner, inset by the x20 dimension on both axes,
        // and lets it lay out over the whole screen area.
        window?.apply {
            setGravity(Gravity.START or Gravity.BOTTOM)
            setLayout(width, height)
            val margin = context.resources.getDimensionPixelSize(R.dimen.x20)
            attributes.x = margin
            attributes.y = margin
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }

        closeButton = view.findViewById<ImageView>(R.id.img_close)?.apply {
            setOnClickListener { onCloseClick(it) }
        }
        background = view.findViewById(R.id.ll_bg)
        titleText = view.findViewById(R.id.text_title)
        pitchTitle = view.findViewById(R.id.text_rebut_title)
        speedTitle = view.findViewById(R.id.text_speed_title)
        pitchProgressBar = view.findViewById(R.id.dot_progress_rebut)
        speedProgressBar = view.findViewById(R.id.dot_progress_speed)

        // Runs after the lookups above, so applyTheme styles the views that were found rather than
        // nulls.
        applyTheme(SkinManager.getInstance().isNightMode)
        initSpeedBar()
        initPitchBar()
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }

    private fun onThemeChanged(isNight: Boolean) {
        applyTheme(isNight)
    }

    private fun applyTheme(isNight: Boolean) {
        if (isNight) {
            ViewUtils.setImageResource(R.mipmap.edit_close_deep, closeButton)
            ViewUtils.setBackgroundRes(R.drawable.shape_black_login_dialog_bg, background)
            ViewUtils.setTextColors(
                SkinManager.getInstance().getColor(R.color.white),
                titleText,
                pitchTitle,
                speedTitle
            )
        } else {
            ViewUtils.setImageResource(R.mipmap.edit_close, closeButton)
            ViewUtils.setBackgroundRes(R.drawable.shape_white_login_dialog_bg, background)
            ViewUtils.setTextColors(
                SkinManager.getInstance().getColor(R.color.black),
                titleText,
                pitchTitle,
                speedTitle
            )
        }
        speedProgressBar?.setDarkTheme(isNight)
        pitchProgressBar?.setDarkTheme(isNight)
    }

    private fun initSpeedBar() {
        val offset = DensityUtil.dpToPx(2.0f)
        val dots = ArrayList<DotInfo>()
        // 16 speed steps from 0.5X to 2.0X, spread evenly over 0..100
        for (i in 0 until 16) {
            val speedValue = i * 0.1 + 0.5
            val text = String.format("%.1fX", speedValue)
            // The dot value is i / 10 + 0.5 as a float, and the position is 100 / 15 * i. Step 5
            // gives value 1.0 at about position 33.3, and step 15 gives 2.0 at 100, matching the
            // text.
            val relative = (i / 10.0f + 0.5).toFloat()
            val dot = DotInfo(
                100f / 15 * i,
                offset,
                getSpeedText(i),
                relative,
                text
            )
            Logger.d("TAG", "addPoint:" + dot.text)
            dots.add(dot)
        }
        speedProgressBar?.apply {
            this.dots = dots
            // Sets the picked dot's value as the new player speed only when the bar reports index
            // 1 with a non-null dot; index 2 is only logged.
            setOnDotSelectedListener { index, relative, value, dot ->
                if ((index == 1 || index == 2) && dot != null) {
                    Logger.d("dotBiansuBar", "speedVal: " + dot.value)
                    if (index == 1) {
                        PlayerManager.getInstance().setSpeed(dot.value, KaraokeSettingSrc.USER)
                    }
                }
            }
            // Dots must be assigned above before this call, since selectValue searches bar.dots
            // for the player's current speed.
            selectValue(this, PlayerManager.getInstance().speed, true)
            setSelectVisible(false)
            setSnapToDot(true)
        }
    }

    private fun initPitchBar() {
        val offset = DensityUtil.dpToPx(2.0f)
        val dots = ArrayList<DotInfo>()
        // 25 pitch steps from -12 to 12, spread evenly over 0..100
        for (i in 0 until 25) {
            // Step i sits at 100 / 24 * i and carries i - 12 both as a float and as text. So step
            // 12, at position 50, is pitch 0, and step 0, at position 0, is -12.
            val dot = DotInfo(
                100f / 24 * i,
                offset,
                getPitchText(i),
                (i - 12).toFloat(),
                (i - 12).toString()
            )
            dots.add(dot)
        }
        pitchProgressBar?.apply {
            this.dots = dots
            // The condition holds only for index 1 with a non-null dot; the float value is
            // truncated to Int before it is set as the player's pitch.
            setOnDotSelectedListener { index, touched, offsetX, dot ->
                if ((index == 1 || index == 2) && dot != null && index == 1) {
                    Logger.d("TAG", "setRubbet:" + dot.value)
                    PlayerManager.getInstance().setPitch(dot.value.toInt(), KaraokeSettingSrc.USER)
                }
            }
            selectValue(this, PlayerManager.getInstance().pitch, false)
            setSelectVisible(false)
            setSnapToDot(true)
        }
    }

    /**
     * Subscribes to PLAYER events only while attached, and the detach handler below removes the
     * subscription, so the bus does not keep the listener after the dialog leaves the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getInstance().register(EventKeys.PLAYER, settingListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().unregister(EventKeys.PLAYER, settingListener)
    }
}
