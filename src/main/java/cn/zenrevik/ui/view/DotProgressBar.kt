/*
 * Draws a rounded track with labelled or tick-mark dots and a highlighted selection box, and lets
 * the user drag that selection along it. Positions use a 0–100 scale. updateProgress turns touch x
 * into progress, and with snapping on it jumps to the nearest dot and reports that dot through the
 * listener. On release, snapToNearestDot snaps again and reports event code 1. progress and
 * selectTitle are written by touch handling and by setSelect and read by onDraw, which draws the
 * selection box only while selectTitle is non-empty.
 */
package cn.zenrevik.ui.view

import logging.Logger
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import cn.zenrevik.base.util.DensityUtil
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import model.DotInfo

class DotProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {
    private val TAG = "DotProgressBar"

    private var trackColor = Color.parseColor("#E4E7F5")
    private var cornerRadius = DensityUtil.dpToPx(40F).toFloat()
    private val dotWidth = DensityUtil.dpToPx(7.toFloat()).toFloat()
    private val textSize = context.resources.getDimensionPixelSize(R.dimen.x18).toFloat()

    private var selectColor = Color.WHITE
    private var selectPadding = resources.getDimensionPixelSize(R.dimen.x8)
    private var dotTextColor = Color.BLACK
    private var dotGap = DensityUtil.dpToPxInt(4F)
    private var selectVisible = true

    private var snapToDot = true

    private var selectTitle = ""

    /**
     * The setter stores a copy of the given list, so later changes to the caller's list do not
     * reach the bar until dots is assigned again; each assignment redraws.
     */
    var dots = listOf<DotInfo>()
        set(value) {
            field = value.toList()
            invalidate()
        }


    /**
     * Uses the same 0–100 scale as DotInfo.position(); updateProgress clamps it to that range, but
     * setSelect stores its argument as given.
     */
    private var progress = 0f

    private var dragging = false

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Receives the event code, isEnabled, the progress, and the chosen dot, which is null only
     * when snapping is off.
     */
    private var onDotSelected: Function4<Int, Boolean, Float, DotInfo?, Unit>? = null

    init {
        Logger.log(TAG, "testSize:$textSize,")
        textPaint.textSize = textSize
    }


    /**
     * 找到离当前 progress 最近的 DotBar。
     */
    private fun nearestDot(): DotInfo? {
        val iterator = dots.iterator()
        if (!iterator.hasNext()) return null

        var nearest: DotInfo = iterator.next()
        var minDistance = Math.abs(nearest.position() - progress)

        while (iterator.hasNext()) {
            val dot = iterator.next()
            val distance = Math.abs(dot.position() - progress)
            // The strict comparison keeps the earlier dot on a tie: with progress 50 and dots at
            // 40 and 60, the dot at 40 wins.
            if (minDistance > distance) {
                nearest = dot
                minDistance = distance
            }
        }
        return nearest
    }

    /**
     * 松手时自动吸附到最近的 DotBar。
     */
    private fun snapToNearestDot() {
        val nearestDot = nearestDot() ?: return
        progress = nearestDot.position()
        selectTitle = nearestDot.title()

        Logger.log("touch", "snapToNearestDot progress:$progress nearestDot:$nearestDot")
        // Always reports event code 1, the same value as MotionEvent.ACTION_UP, even when the
        // release came from ACTION_CANCEL.
        onDotSelected?.invoke(1, isEnabled, progress, nearestDot)
        invalidate()
    }

    private fun updateProgress(event: Int, x: Float) {
        val usableWidth = width - paddingLeft - paddingRight
        // Maps touch x onto 0–100 across the padded width: width 300 with 10px padding on each
        // side leaves 280, so x = 150 yields (150 - 10) / 280 * 100 = 50.
        val nextProgress = (x - paddingLeft) / usableWidth * 100

        progress = nextProgress.coerceIn(0f, 100f)

        val nearest = nearestDot()
        // With snapping on, progress and title jump to the nearest dot during the drag; with no
        // dots, the clamped raw value stays and no callback fires. With snapping off, the title is
        // left unchanged.
        if (snapToDot && nearest != null) {
            selectTitle = nearest.title()
            progress = nearest.position()
            onDotSelected?.invoke(event, isEnabled, progress, nearest)
        } else if (!snapToDot) {
            onDotSelected?.invoke(event, isEnabled, progress, null)
        }
        invalidate()
    }

    fun setOnDotSelectedListener(listener: Function4<Int, Boolean, Float, DotInfo?, Unit>?) {
        onDotSelected = listener
    }

    fun setSelect(progress: Float, selectTitle: String) {
        this.progress = progress
        this.selectTitle = selectTitle
        invalidate()
    }

    /**
     * 是否显示选中条
     */
    fun setSelectVisible(visible: Boolean) {
        selectVisible = visible
        invalidate()
    }

    /**
     * Takes effect from the next touch; nothing is redrawn here.
     */
    fun setSnapToDot(enabled: Boolean) {
        snapToDot = enabled
    }

    fun setDarkTheme(dark: Boolean) {
        if (dark) {
            trackColor = resources.getColor(R.color.white10)
            selectColor = Color.parseColor("#2F3147")
            dotTextColor = Color.WHITE
        } else {
            trackColor = Color.parseColor("#E4E7F5")
            selectColor = Color.WHITE
            dotTextColor = Color.BLACK
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        trackPaint.alpha = (alpha * 255).toInt()
        trackPaint.color = trackColor
        // The background fills the whole view and ignores padding, while dots and the selection
        // are placed within the padded width.
        canvas.drawRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius,
            cornerRadius,
            trackPaint
        )

        for (dot in dots) {
            if (dot.label().isNotEmpty()) {
                val dotX = paddingLeft + (width - paddingLeft - paddingRight) * dot.position() / 100
                textPaint.textSize = textSize
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.color = dotTextColor
                // Centres the text vertically on centerY: with fontMetrics top -20, bottom 5 and
                // centerY 30, baseline = 30 - 12.5 + 20 = 37.5.
                val baseline =
                    centerY - (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2 - textPaint.fontMetrics.top
                canvas.drawText(dot.label(), dotX.toFloat(), baseline, textPaint)
            }
        }

        // Dots with empty labels become vertical ticks reaching lineHalfHeight above and below the
        // centre, in the text colour at half alpha. trackPaint is shared between passes, so its
        // colour is set again before each use.
        for (dot in dots) {
            val dotX = paddingLeft + (width - paddingLeft - paddingRight) * dot.position() / 100
            if (dot.label().isEmpty()) {
                trackPaint.color = ColorUtils.setAlphaComponent(dotTextColor, 128)
                canvas.drawLine(
                    dotX.toFloat(),
                    centerY - dot.lineHalfHeight().toFloat(),
                    dotX.toFloat(),
                    centerY + dot.lineHalfHeight().toFloat(),
                    trackPaint
                )
            }
        }

        val currentX = paddingLeft + (width - paddingLeft - paddingRight) * progress / 100
        // This is integer division: height 60 with selectPadding 8 gives (60 - 16) / 2 = 22, which
        // makes a 44-pixel box centred on currentX.
        val selectSize = (height - selectPadding * 2) / 2
        if (selectTitle.isNotEmpty()) {
            trackPaint.color = selectColor
            canvas.drawRoundRect(
                (currentX - selectSize).toFloat(),
                (centerY - selectSize).toFloat(),
                (currentX + selectSize).toFloat(),
                (centerY + selectSize).toFloat(),
                cornerRadius,
                cornerRadius,
                trackPaint
            )
            selectPaint.textSize = textSize
            selectPaint.textAlign = Paint.Align.CENTER
            selectPaint.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            selectPaint.color = dotTextColor
            val baseline =
                centerY - (selectPaint.fontMetrics.bottom - selectPaint.fontMetrics.top) / 2 - selectPaint.fontMetrics.top
            Logger.log("TAG", "drawText selectText:$selectTitle")
            canvas.drawText(selectTitle, currentX.toFloat(), baseline, selectPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isEnabled) {
                    dragging = true
                    updateProgress(event.action, event.x)
                    // Keeps ancestors such as scrolling containers from taking over the gesture
                    // during the drag; this is released again on up or cancel.
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    updateProgress(event.action, event.x)
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    // updateProgress has already snapped during the drag, and this call adds the
                    // release callback with code 1.
                    if (snapToDot) {
                        snapToNearestDot()
                    }
                    parent.requestDisallowInterceptTouchEvent(false)
                    return true
                }
            }
        }
        // Touches that begin while the bar is disabled fall through to default View handling.
        return super.onTouchEvent(event)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled bar is drawn at half opacity.
        alpha = if (enabled) 1f else 0.5f
        invalidate()
    }
}
