/*
 * A ConstraintLayout whose measure, layout and draw overrides pass straight to the superclass.
 * layoutPending becomes true on each requestLayout and is cleared on the next onDraw, so it marks
 * a layout request made since the last draw.
 */
package cn.zenrevik.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class MainViewMonitor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    private var layoutPending = false
    override fun onDraw(canvas: Canvas) {
        if (layoutPending) {
            layoutPending = false
        }
        val startTime = System.currentTimeMillis()
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val startTime = System.currentTimeMillis()
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val startTime = System.currentTimeMillis()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun requestLayout() {
        if (!layoutPending) {
            layoutPending = true
        }
        super.requestLayout()
    }

    companion object {}

}
