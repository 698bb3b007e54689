/*
 * Draws a toggle itself from bitmap drawables: a track that switches between an on image and an
 * off image, and a square thumb that sits at the right edge when the view is selected and at the
 * left edge otherwise. The sizes and the thumb margin come from styled attributes read once at
 * construction, and onDraw lays out both drawables from those pixel values.
 */
package cn.zenrevik.base.uilib

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.CompoundButton
import cn.zenrevik.kwmusiccar.R.styleable
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import app.skin.SkinManager

class ImageSwitch(context: Context, attrs: AttributeSet) : CompoundButton(context, attrs) {
    private val TAG = "ImageSwitch"

    private val thumbDrawable: Drawable?
    private val trackOnDrawable: Drawable?
    private var currentTrackDrawable: Drawable?

    private var thumbSize: Int
    private var switchWidth: Int
    private var switchHeight: Int
    private var thumbMargin: Int // 设置拇指边界的边距

    init {
        thumbDrawable = context.getDrawable(R.mipmap.thumb_image)
        trackOnDrawable = context.getDrawable(R.mipmap.track_image_on)
        currentTrackDrawable = context.getDrawable(R.mipmap.track_image_off_white)
        // Night mode is read only here, so the off track keeps the image picked at construction
        // even after a later skin change.
        currentTrackDrawable = if (SkinManager.getInstance().isNightMode) {
            context.getDrawable(R.mipmap.track_image_off_white)
        } else {
            context.getDrawable(R.mipmap.track_image_off_black)
        }

        val array = context.obtainStyledAttributes(attrs, styleable.ImageSwitch)

        thumbSize =
            array.getDimensionPixelSize(1, 0) // 设置拇指的尺寸
        switchWidth =
            array.getDimensionPixelSize(3, 0) // 设置开关的宽度
        switchHeight =
            array.getDimensionPixelSize(2, 0) // 设置开关的高度
        thumbMargin =
            array.getDimensionPixelSize(0, 0) // 设置拇指边界的边距

        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制轨道
        val trackDrawable = if (isSelected) trackOnDrawable else currentTrackDrawable
        trackDrawable?.setBounds(0, 0, switchWidth, switchHeight)
        trackDrawable?.draw(canvas)

        // 绘制拇指
        val thumbTop = (switchHeight - thumbSize) / 2
        val thumbLeft = if (isSelected) switchWidth - thumbSize - thumbMargin else thumbMargin
        thumbDrawable?.setBounds(
            thumbLeft,
            thumbTop,
            thumbLeft + thumbSize,
            thumbTop + thumbSize
        )
        thumbDrawable?.draw(canvas)
    }
}
