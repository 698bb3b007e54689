/*
 * Draws a vertical pill-shaped slider whose fill rises from the bottom in proportion to a 0–100
 * progress, with SegInfo markers along its height, and lets the user drag it onto one of those
 * markers. Touch events turn a y coordinate into progress in updateProgress. That method can
 * refuse values near either end when setSupportLimits has switched that end off, then snaps to the
 * nearest marker and reports it to the listener. On release the view shows a toast if the last
 * drag was refused, clears the drag hint, and reports the snapped marker again as ACTION_UP.
 * Geometry comes from fixed dimension resources rather than the measured size, so drawing and
 * touch mapping share viewWidth and viewHeight.
 */
package cn.zenrevik.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.graphics.ColorUtils

import cn.zenrevik.base.util.DensityUtil
import cn.zenrevik.kwmusiccarfxxxxxxx.R

import app.activity.ToastUtil

import logging.Logger

import model.SegInfo

import kotlin.math.abs

class RoundSegProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, dedStyleAttr: Int = 0) :
    View(context, attrs, dedStyleAttr) {
    // 背景颜色
    private var backgroundColor: Int = android.graphics.Color.parseColor("#FFFFFF")

    // 内容高度
    private val viewHeight = resources.getDimensionPixelSize(R.dimen.karaoke_setting_height)
    /**
     * Track width in pixels; it also sets the pill radius, the x centre of the markers and the
     * left edge of the hint bubble.
     */
    private val viewWidth = resources.getDimensionPixelSize(R.dimen.karaoke_setting_width)

    // 主色调
    private var progressColor: Int = android.graphics.Color.parseColor("#6087FF")


    /**
     * Top and bottom colours of the fill gradient; setDarkMode swaps them.
     */
    private var gradientStartColor: Int = android.graphics.Color.parseColor("#FFBE5C")
    private var gradientEndColor: Int = android.graphics.Color.parseColor("#FFDBA9")
    private var textColor: Int = Color.BLACK
    private var contentHeight = DensityUtil.dip2px(4f)
    /**
     * Half the width, so the ends of the background are full semicircles; for viewWidth 60 it is
     * 30.
     */
    private var cornerRadius = viewWidth / 2f
    /**
     * Current value on a 0–100 scale, drawn from the bottom; 0 is empty and 100 is full.
     */
    private var progress = 0f

    /**
     * When true, lifting the finger snaps and reports the final marker through
     * notifyProgressChanged.
     */
    private var notifyOnRelease = true

    private val dotSize = DensityUtil.dip2px(10f)

    /**
     * Set by the last refused updateProgress call and read on release by showBlockedToast, so a
     * drag that ends on a refused spot triggers the toast.
     */
    private var minLimitHit = false
    private var maxLimitHit = false

    /**
     * Called with the touch action, isEnabled, the snapped progress and the marker it snapped to.
     */
    private var onProgressChangedListener: ((Int, Boolean, Float, SegInfo?) -> Unit)? = null

    /**
     * Hint of the nearest marker while dragging; empty means no bubble, and release clears it.
     */
    private var hintText = ""

    /**
     * Marker position() is read on the same 0–100 scale as progress, since both map to y as
     * viewHeight * value / 100.
     */
    private var dots: MutableList<SegInfo> = mutableListOf()
    private var touching = false

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = textSize
    }
    private val labelGap = DensityUtil.dip2px(7f)
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bubbleHeight = resources.getDimensionPixelSize(R.dimen.x48)
    private val bubbleWidth = resources.getDimensionPixelSize(R.dimen.x120)
    private val bubbleRadius = DensityUtil.dip2px(24f).toFloat()
    private var bubbleColor = android.graphics.Color.parseColor("#ffffff")
    private var bubbleTextColor = android.graphics.Color.parseColor("#000000")
    private val bubbleTextSize = resources.getDimensionPixelSize(R.dimen.x20).toFloat()
    /**
     * Inset between the background edge and the fill on both sides and at the bottom.
     */
    private val strokePadding = resources.getDimensionPixelSize(R.dimen.x4).toFloat()

    //默认支持调高
    private var supportMax = true
    /**
     * Both flags default to true; when one is false, updateProgress refuses values within one step
     * of that end.
     */
    private var supportMin = true

    /**
     * Fixed at construction from the padding at that time and the dimension-based size, so later
     * padding changes do not move it.
     */
    private val touchArea = RectF(
        paddingLeft.toFloat(), paddingTop.toFloat(),viewWidth.toFloat(), viewHeight.toFloat()
    )

    private val dotTextSize = resources.getDimensionPixelSize(R.dimen.karaoke_setting_text_size).toFloat()
    /**
     * Linear scan keeping the marker closest to progress; ties keep the earlier marker because the
     * test is strict. With markers at 0, 50 and 100 and progress 60 it returns the one at 50; with
     * no markers it returns null.
     */
    private fun findNearestDot(): SegInfo? {
        var nearest: SegInfo? = null
        dots.forEach { dot ->
            if (nearest == null) {
                nearest = dot
            } else {
                val distance = abs(dot.position() - progress)
                val nearestDistance = abs(nearest!!.position() - progress)
                if (distance < nearestDistance) nearest = dot
            }
        }
        return nearest
    }

    private fun showBlockedToast() {
        if (minLimitHit) {
            ToastUtil.postToastForced("应版权方要求，该歌曲暂不支持纯人声")
        } else if (maxLimitHit) {
            ToastUtil.postToastForced("应版权方要求，该歌曲暂不支持纯伴奏")
        }
    }

    /**
     * Release path: snaps progress to the nearest marker and reports it as ACTION_UP even after a
     * cancel; with no markers it does nothing, not even redraw.
     */
    private fun notifyProgressChanged() {
        findNearestDot()?.let {
            progress = it.position()
            onProgressChangedListener?.invoke(MotionEvent.ACTION_UP, isEnabled, progress, it)
            invalidate()
        }
    }

    private fun updateProgress(action: Int, y: Float) {
        val progressOffset = 3
        // Maps y to a value that grows upward: y 0 gives 100 and y viewHeight gives 0. Clamping
        // covers moves above or below the track after a drag has left it. With viewHeight 400 and
        // y 300 the value is 25.
        var tempProgress = (1 - y / viewHeight) * 100
        tempProgress = tempProgress.coerceIn(0F, 100F)
        // One step, computed from the marker count minus three; with 7 markers it is 25.
        val div = 100F / (dots.size - progressOffset)
        // With max unsupported, values closer than one step to 100 are refused; with a step of 25
        // that is anything above 75. progress keeps its last accepted value and the listener is
        // not called.
        if (!supportMax && (100 - tempProgress < div)) {
            Logger.d("TAG", "tempProgress supportMax return tempProgress:$tempProgress,div:$div,action:$action")
            minLimitHit = false
            maxLimitHit = true
            return
        } else if (!supportMin && tempProgress < div) {
            Logger.d("TAG", "tempProgress supportMin return")
            minLimitHit = true
            maxLimitHit = false
            return
        } else {
            minLimitHit = false
            maxLimitHit = false
            progress = tempProgress
        }

        // Snaps the accepted value to the nearest marker, takes its hint for the bubble and
        // reports the original action; without markers, progress keeps the raw value and nothing
        // is reported.
        findNearestDot()?.let {
            progress = it.position()
            hintText = it.hint()
            Logger.log("TAG", "findNearestDot progress:$tempProgress,progress:$progress")
            onProgressChangedListener?.invoke(action, isEnabled, progress, it)
        }

        invalidate()
    }

    /**
     * Copies the list, so later changes to the caller's list do not affect the markers.
     */
    fun setDots(dots: List<SegInfo>) {
        this.dots = dots.toMutableList()
        invalidate()
    }

    fun setOnProgressChangedListener(listener: ((Int, Boolean, Float, SegInfo?) -> Unit)?) {
        onProgressChangedListener = listener
    }


    /**
     * Sets progress directly for display, without snapping, limit checks or a listener call; the
     * value is read on the 0–100 scale.
     */
    fun setSelect(progressVolume: Float, toastText: String) {
        progress = progressVolume
        invalidate()
    }

    /**
     * min/max 为 true 时支持调低/调高，false 时不支持
     */
    fun setSupportLimits(min: Boolean, max: Boolean) {
        // No redraw here; the flags only affect the next touch handled by updateProgress.
        supportMax = max
        supportMin = min
        Logger.log("TAG", "setSupportMinOrMax supportMax:$supportMax,supportMin:$supportMin")
    }

    @SuppressLint("UseKtx")
    fun setDarkMode(darkMode: Boolean) {
        // onDraw reassigns the paint colours on every pass, so the new colours show on the next
        // draw.
        if (darkMode) {
            backgroundColor = resources.getColor(R.color.white20)
            textColor = resources.getColor(R.color.white)
            bubbleColor = resources.getColor(R.color.white20)
            bubbleTextColor = resources.getColor(R.color.white)
            gradientStartColor = android.graphics.Color.parseColor("#F8A12F")
            gradientEndColor = android.graphics.Color.parseColor("#F8B121")
        } else {
            backgroundColor = resources.getColor(R.color.white)
            textColor = Color.BLACK
            bubbleColor = resources.getColor(R.color.white)
            bubbleTextColor = resources.getColor(R.color.black)
            gradientStartColor = Color.parseColor("#FFBE5C")
            gradientEndColor = Color.parseColor("#FFDBA9")
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //背景
        val centerX = viewWidth / 2f

        // Reset on every draw because the marker-tick pass below changes this paint's colour.
        backgroundPaint.color = backgroundColor
        Logger.log("TAG", "${this.paddingLeft},$centerX,$contentHeight,${this.paddingRight}")


        val bound = RectF(
            0f, 0f, viewWidth.toFloat(), viewHeight.toFloat()
        )

        canvas.drawRoundRect(bound, cornerRadius, cornerRadius, backgroundPaint)


        // 进度条
        progressPaint.color = progressColor
        Logger.log("TAG", "onDrawTEST:${progress}")
        // Corner radius of the fill, the same value as cornerRadius - strokePadding used for the
        // path.
        val radius = viewWidth / 2 - strokePadding
        val progressHeight = (viewHeight * progress / 100) - 0
        // The top is raised by radius so the rounded cap ends, and the fill reaches full width, at
        // bound.bottom - progressHeight. That is the same y as a marker at that position and as
        // the bubble centre; with viewHeight 400 and progress 25 it is 300.
        val progressRect = RectF(
            bound.left + strokePadding,
            bound.bottom - (progressHeight) - radius,
            bound.right - strokePadding,
            bound.bottom - strokePadding
        )
        val skiadrawProgressRect = Path()
        skiadrawProgressRect.addRoundRect(progressRect, cornerRadius - strokePadding, cornerRadius - strokePadding, Path.Direction.CW)
        // Saving before the clip lets restore remove it, so the bubble and markers are not cut to
        // the fill shape.
        canvas.save()
        // 按圆角路径裁剪后再绘制渐变
        canvas.clipPath(skiadrawProgressRect)
        // Vertical gradient spanning the fill, with the start colour at its top and the end colour
        // at its bottom, so it stretches as progress changes.
        val gradient = LinearGradient(
            progressRect.left,
            progressRect.top,
            progressRect.left,
            progressRect.bottom,
            intArrayOf(gradientStartColor, gradientEndColor),
            null,
            Shader.TileMode.CLAMP
        )
        progressPaint.shader = gradient
        Logger.log(
            "TAG",
            "drawprogress:${progressRect.bottom},${progressRect.top},${progressRect.left},${progressRect.right}"
        )
        canvas.drawRect(progressRect, progressPaint)

        canvas.restore()
        // 悬浮提示
        if (hintText.length > 0) {
            // Placed labelGap to the right of the track, outside viewWidth, and centred on the
            // fill's level, so it needs room to the right within the view.
            val bubbleX = bound.right + labelGap
            val bubbleY = bound.bottom - progressHeight
            val bubbleRect = RectF(
                bubbleX,
                bubbleY - bubbleHeight / 2,
                bubbleX + bubbleWidth,
                bubbleY + bubbleHeight / 2
            )
            bubblePaint.color = bubbleColor
            canvas.drawRoundRect(
                bubbleRect,
                bubbleRadius,
                bubbleRadius,
                bubblePaint
            )


            bubblePaint.apply {
                textSize = bubbleTextSize
                color = bubbleTextColor
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            val textWidth = bubblePaint.measureText(hintText)
            // Offsetting the baseline by half of descent plus ascent centres the glyphs vertically
            // in the bubble, since ascent is negative.
            canvas.drawText(
                hintText,
                bubbleRect.centerX() - textWidth / 2,
                bubbleRect.centerY() - (bubblePaint.descent() + bubblePaint.ascent()) / 2,
                bubblePaint
            )
        }

        // 标记点
        dots.forEach { dot ->
            val y = viewHeight - (viewHeight * dot.position()) / 100
            // Labelled markers are drawn as centred text; unlabelled ones become ticks in the
            // second pass.
            if (!TextUtils.isEmpty(dot.label())) {
                    textPaint.apply {
                    textSize = dotTextSize
                    textAlign = Paint.Align.CENTER
                    color = textColor
                }
                val textHeight = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top

                // Moves the baseline so the line box from font top to font bottom is centred on y.
                val txtBaseY: Float = y + textHeight / 2 - textPaint.fontMetrics.bottom
                Logger.log(
                    "TAG",
                    "drawText:y:${y}," +
                            "textHeight:${textHeight}," +
                            "${textPaint.fontMetrics.top},${textPaint.fontMetrics.bottom}" +
                            ",txtBaseY${txtBaseY}"
                )

                canvas.drawText(
                    dot.label(),
                    centerX,
                    txtBaseY,
                    textPaint
                )
            }
        }
        // The second pass draws a horizontal tick of width 2 * halfWidth at half alpha of the text
        // colour, reusing backgroundPaint.
        dots.forEach { dot ->
            val y = viewHeight - (viewHeight * dot.position()) / 100
            if (TextUtils.isEmpty(dot.label())) {
                backgroundPaint.color = ColorUtils.setAlphaComponent(textColor, 128)
                canvas.drawLine(
                    centerX - dot.halfWidth(),
                    y,
                    centerX + dot.halfWidth(),
                    y,
                    backgroundPaint
                )
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Stores the height inside the vertical padding; drawing and touch mapping use viewHeight
        // instead.
        contentHeight = (h - paddingTop - paddingBottom)
        super.onSizeChanged(w, h, oldw, oldh)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view consumes nothing, so touches pass to the parent.
        if (!isEnabled) return false

        val x = event.x
        val y = event.y
        Logger.log(
            "TAG",
            "event.x:${event.x}eventy:${event.y},touchArea:${touchArea.left},${touchArea.left},${touchArea.right},${touchArea.bottom}"
        )
        // Outside the area only an ongoing drag is handled: MOVE keeps updating, and UP or CANCEL
        // finish it, so a drag can leave the track without getting stuck.
        if (!touchArea.contains(x, y)) {
            if (touching) {
                // 离开区域时仍处理移动和抬起
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> updateProgress(event.action, y)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        showBlockedToast()
                        touching = false
                        hintText = ""
                        if (notifyOnRelease) notifyProgressChanged()
                        // 解除父容器的触摸拦截
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            // 不在区域内时，按是否仍在触摸决定是否消费事件
            return touching
        }
        when (event.action) {
            // DOWN inside the area starts a drag and asks the parent not to intercept, so a
            // scrolling parent cannot take the rest of the gesture.
            MotionEvent.ACTION_DOWN -> {
                touching = true
                updateProgress(event.action, event.y)
                // 阻止父容器拦截后续事件
                parent.requestDisallowInterceptTouchEvent(true)
                return true
            }

            // MOVE without an active drag falls through to the default handling.
            MotionEvent.ACTION_MOVE -> {
                if (touching) {
                    updateProgress(event.action, event.y)
                    return true
                }
            }

            // Release order: toast for the last refused value, end the drag, hide the bubble, then
            // report the snapped marker.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touching) {
                    showBlockedToast()
                    touching = false
                    hintText = ""
                    if (notifyOnRelease) notifyProgressChanged()
                    // 解除父容器的触摸拦截
                    parent.requestDisallowInterceptTouchEvent(false)
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Half opacity shows the disabled state, and onTouchEvent ignores touches while disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            alpha = 1.0F
        } else {
            alpha = 0.5F
        }
    }


}
