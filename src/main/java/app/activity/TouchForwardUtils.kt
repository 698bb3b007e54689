/*
 * Widens the touch area of a child view, such as a seek bar, in the vertical direction. It does
 * this by putting a touch listener on the parent that sends matching events on to the child. Each
 * call keeps two pieces of state: the child's hit rectangle, measured on the first touch, and a
 * flag that marks a forwarded gesture as active. A gesture starts only with a DOWN inside the
 * widened band and goes on while events stay in the band. Once a move leaves the band, the child
 * gets a CANCEL.
 */
package app.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref
import logging.Logger

object TouchForwardUtils {
    /**
     * 绑定ui事件转发给子View 扩大子view的可点击高度
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun attachTouchForwarder(view: View?) {
        // The default widens the view by 200 pixels above and below.
        attachTouchForwarder(view, 200)
    }

    /**
     * 绑定ui事件转发给子View 扩大子view的可点击高度
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun attachTouchForwarder(view: View?, fullTouchH: Int) {
        if (view == null) return // View不存在，直接结束
        // 父ViewGroup，seekBar也是ViewGroup的子View
        val parent = view.parent as? ViewGroup
        if (parent == null) return // 父ViewGroup不存在

        // 创建view的矩形区域对象
        val seekBarRect = Rect()
        // Holds the gesture flag so that later calls of the listener lambda can change it.
        val isHit = Ref.BooleanRef() // 该事件为命中事件

        // 设置给父ViewGroup
        parent.setOnTouchListener { v: View?, event: MotionEvent ->
            if (seekBarRect.isEmpty) {  // 获取seekBar相对于父组件的区域
                // The rectangle is measured once and then kept, so once it is non-empty, later
                // moves or resizes of the view are not picked up.
                view.getHitRect(seekBarRect)
            }

            Logger.debug("UIUtil", "点击了parent")

            // 纵坐标为view上下高度的±fullTouchH之间，横坐标为view所占宽度的
            var handled = false
            // The band is checked in parent coordinates: a view from top 300 to bottom 340 with
            // fullTouchH 200 accepts y from 100 to 540, and x only between its left and right
            // edges.
            if (event.y >= (seekBarRect.top -fullTouchH) && event.y <= (seekBarRect.bottom +fullTouchH)
                && event.x >= seekBarRect.left && event.x <= seekBarRect.right
                && (event.action == MotionEvent.ACTION_DOWN || isHit.element)
            ) {
                // 如果是DOWN事件，则请求不拦截，这样父容器才能处理整个事件序列
                if (event.action == MotionEvent.ACTION_DOWN) {
                    parent.requestFocus()
                    // Stops the grandparent from intercepting, so a scrolling container does not
                    // take over the drag while it is being forwarded.
                    parent.parent.requestDisallowInterceptTouchEvent(true)
                } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                    parent.parent.requestDisallowInterceptTouchEvent(false)
                }


                // 模拟触摸事件，直接发事件
                val newEvent = MotionEvent.obtain(
                    event.downTime, event.eventTime, event.action,
                    event.x - seekBarRect.left, seekBarRect.height() / 2f, event.metaState
                )

                handled = view.onTouchEvent(newEvent)

                Logger.debug("UIUtil", "命中了，处理结果：$handled")

                newEvent.recycle()

                // 是否命中seekBar区域
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    isHit.element = false
                } else if (handled) {
                    // isHit stays set until the gesture ends or leaves the band, when the view gets a CANCEL.
                    isHit.element = true
                }
            } else if (isHit.element) {
                // 非命中区域发cancel取消
                val newEvent = MotionEvent.obtain(
                    event.downTime, event.eventTime, MotionEvent.ACTION_CANCEL,
                    event.x - seekBarRect.left, seekBarRect.height() / 2f, event.metaState
                )

                val cancel = view.onTouchEvent(newEvent)

                Logger.debug("UIUtil", "非命中-发送cancel，处理结果：$cancel")
                newEvent.recycle()
                isHit.element = false
            }
            // Returning false for events outside an active gesture lets the parent handle them
            // itself.
            handled
        }
    }
}
