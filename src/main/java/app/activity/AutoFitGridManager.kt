/*
 * Picks a column count and an equal card width for a vertical grid RecyclerView from its measured
 * width, then installs or updates a KwGridLayoutManager, a spacing decoration and a span-size
 * lookup to match. Attach, detach and layout-change callbacks feed each new width into
 * scheduleLayout, which posts applyLayout to run later. applyLayout calls computeSpans, updates
 * the layout manager and then the decoration, and only after that passes the card width to
 * onItemWidthChange. Cached width and span results skip repeated work, and release() removes the
 * listeners and resets all cached state.
 */
package app.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.ValueConsumer
import logging.Logger
import cn.zenrevik.base.util.MathUtils
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * 自适应（自动列数+等宽）Grid 管理器：
 *  给定容器宽度与目标卡片宽度，自动计算列数，使每列尽量接近目标宽度，
 *  并回调最终卡片宽度，无需手动传入 column 数。
 *
 * 说明：
 * 1) itemWidth：目标卡片宽度（px），本类会在此基础上调整为等分后的实际卡片宽度。
 * 2) onItemWidthChange：回调实际卡片宽度(px)。
 */
class AutoFitGridManager @JvmOverloads constructor(
    private val recyclerView: RecyclerView,
    /** 目标卡片宽度（px）。等列策略会在此值附近做一次等分优化 */
    private val itemWidth: Int,
    /** 卡片间距（px） */
    private val itemSpacing: Int,
    /** 行间距（px），上下各取一半 */
    private val edgePadding: Int,
    /** 最终等分后的卡片宽度回调（px） */
    private val onItemWidthChange: ValueConsumer<Int>,
    /** 自定义的 SpanSizeLookup：(position, spanCount) -> spanSize */
    private val spanSizeProvider: ((Int, Int) -> Int)? = null,
    /** 最少列数（默认 2 列），宽度无效时也作为列数使用 */
    private val maxSpanCount: Int = 2,
    /** 列数上限（为 null 时不限制，且不小于 maxSpanCount） */
    private val maxCount: Int? = null
) : View.OnLayoutChangeListener, View.OnAttachStateChangeListener {
    /**
     * Only this weak reference is checked before layout work, so a collected RecyclerView makes
     * the callbacks call release() instead of laying out.
     */
    private val viewRef: WeakReference<RecyclerView> = WeakReference(recyclerView)

    /**
     * Last total width, padding included, given to scheduleLayout; onLayoutChange compares against
     * it to drop layouts whose width did not change.
     */
    private var lastWidth = 0

    private var itemDecoration: AutoFitGridManager.ItemOffsetDecoration? = null
    private var layoutManager: KwGridLayoutManager? = null

    /**
     * The attach callback does not fire for a view that is already attached, so that case is
     * handled by calling it directly here.
     */
    init {
        recyclerView.addOnAttachStateChangeListener(this)
        if (recyclerView.isAttachedToWindow) {
            onViewAttachedToWindow(recyclerView)
        }
    }


    /**
     * 等列策略：
     * - idealSpan = (总宽 + 间距) / (卡片宽度 + 间距) 取整，并限制在 [maxSpanCount, 列数上限]
     *   解释：把“卡片宽+间距”当作复合模块，来反推能塞几列的理想列数。
     * - 若存在小数部分，再试 idealSpan+1，
     *   计算每列理论宽度与目标卡片宽度的差值，选更接近的列数（相同时用更小列数，视觉更稳）。
     * - 最终返回列数与等分后的卡片宽度。
     */
    private fun computeSpans(totalWidth: Int): Pair<Int, Int> {
        val spacing = itemSpacing
        val maxItemWidth = itemWidth
        // With no usable target width or container width, the minimum column count is returned
        // with the target width unchanged; scheduleLayout only calls this with a positive content
        // width.
        if (maxItemWidth <= 0 || totalWidth <= 0) return maxSpanCount to maxItemWidth
        // A null maxCount leaves the column count uncapped; otherwise the cap is raised to at
        // least maxSpanCount, so the clamps below cannot cross.
        val maxSpanLimit = maxCount?.coerceAtLeast(maxSpanCount) ?: Int.MAX_VALUE
        // 理想列数（向下取整）
        val unit = maxItemWidth + spacing // 复合模块：卡片 + 右侧间距
        // Example: totalWidth 1000, itemWidth 300, spacing 20 gives (1000 + 20) / 320 = 3.1875, so
        // idealSpan is 3 and altSpan is 4.
        val idealFloat = MathUtils.divFloat(totalWidth + spacing, unit)
        var idealSpan = idealFloat.toInt().coerceAtLeast(maxSpanCount)
        idealSpan = idealSpan.coerceAtMost(maxSpanLimit)
        // altSpan equals idealSpan when the ratio was a whole number, when it was raised to the
        // minimum, or when idealSpan + 1 is over the cap.
        val altSpan = if (idealFloat > idealSpan) (idealSpan + 1).coerceAtMost(maxSpanLimit) else idealSpan

        fun metrics(span: Int): Float {
            val count = span.coerceAtLeast(1)
            // 分给列的可用宽度（去掉列间间距）
            val available = totalWidth - spacing * (count - 1)
            // 平分宽度 -> 卡片实际宽度（等宽）
            return MathUtils.divFloat(available, count)
        }

        // 在 idealSpan 与 altSpan 中，选与目标宽度 maxItemWidth 更接近的那个
        val span = if (idealSpan == altSpan) {
            idealSpan
        } else {
            val wA = metrics(idealSpan)
            val wB = metrics(altSpan)
            // Continuing the example, 3 columns give (1000 - 40) / 3 = 320, 20 px from the target,
            // and 4 columns give (1000 - 60) / 4 = 235, 65 px away, so 3 wins; because the test is
            // strict, a tie keeps the smaller count.
            if (abs(wB - maxItemWidth) < abs(wA - maxItemWidth)) altSpan else idealSpan
        }

        val contentWidth = spacing * (span - 1)          // 列间间距总和

        // 可分给卡片的总宽平分后得到卡片宽度，最小为 1px
        val capacity = maxOf(totalWidth - contentWidth, 0)
        // Final width for the example: capacity 1000 - 40 = 960 split over 3 columns gives 320.
        val finalItemWidth = MathUtils.divInt(capacity, span.coerceAtLeast(1)).coerceAtLeast(1)

        return span to finalItemWidth
    }

    /**
     * 触发布局更新（通过 post 延后执行，避免时序问题）
     */
    private fun scheduleLayout(view: RecyclerView, totalWidth: Int) {
        // lastWidth is updated even when the padding check below returns early, so the same width
        // is not tried again.
        lastWidth = totalWidth
        val contentWidth = totalWidth - view.paddingLeft - view.paddingRight
        if (contentWidth <= 0) return

        // Posting runs applyLayout after the current layout pass, instead of changing the layout
        // manager from inside a layout callback.
        view.post {
            applyLayout(contentWidth, view)
        }
    }

    /**
     * The -1 sentinels never match a real result, so the first applyLayout and the first one after
     * release() always update the view.
     */
    private var lastSpanCount: Int = -1
    private var lastItemSpan: Int = -1

    private fun applyLayout(contentWidth: Int, rv: RecyclerView) {
        // The view may have been collected between post and run; in that case the manager tears
        // itself down.
        if (viewRef.get() == null) {
            release()
            return
        }

        val (spanCount, itemWidth) = computeSpans(contentWidth)
        // 跳过重复计算：本轮计算结果与上一轮一致，则不再更新
        if (spanCount == lastSpanCount && itemWidth == lastItemSpan) return
        // The cache is written before the updates below, so a failure in them is not retried for
        // the same result.
        lastSpanCount = spanCount
        lastItemSpan = itemWidth

        // 1) 更新 LayoutManager 的 span 数
        updateLayoutManager(rv, spanCount)

        // 2) 更新 ItemDecoration（精准间距）
        updateItemDecoration(rv, spanCount)

        // 3) 回调最终【等宽】卡片宽度
        onItemWidthChange.accept(itemWidth)
    }

    private fun updateItemDecoration(rv: RecyclerView, spanCount: Int) {
        if (itemDecoration == null) {
            itemDecoration = ItemOffsetDecoration(
                spanCount, itemSpacing, edgePadding
            )
            // The decoration is added only once; later column changes just update its span count.
            rv.addItemDecoration(itemDecoration!!)
        } else {
            itemDecoration!!.setSpanCount(spanCount)
        }
    }

    private fun updateLayoutManager(rv: RecyclerView, spanCount: Int) {
        if (layoutManager == null) {
            layoutManager = KwGridLayoutManager(rv.context, spanCount, RecyclerView.VERTICAL, false)
            // CustomSpanSizeLookup stores the span count, so the lookup is rebuilt on every update
            // and not only when the manager is created.
            updateSpanSizeLookup(layoutManager!!, spanCount)
            rv.layoutManager = layoutManager
        } else {
            if (layoutManager!!.spanCount != spanCount) {
                layoutManager!!.spanCount = spanCount
            }
            updateSpanSizeLookup(layoutManager!!, spanCount)
            // Puts this manager back if other code replaced the RecyclerView's layout manager.
            if (rv.layoutManager != layoutManager) {
                rv.layoutManager = layoutManager
            }
        }
    }

    /** SpanSizeLookup：支持外部自定义，否则每项占一列 */
    private fun updateSpanSizeLookup(layoutManager: KwGridLayoutManager, spanCount: Int) {
        if (spanSizeProvider == null) {
            layoutManager.setSpanSizeLookup(DefaultSpanSizeLookup())
        } else {
            layoutManager.setSpanSizeLookup(CustomSpanSizeLookup(spanSizeProvider, spanCount))
        }
    }

    class DefaultSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    class CustomSpanSizeLookup(
        private val delegate: (Int, Int) -> Int,
        private val spanCount: Int
    ) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Whatever the delegate returns is clamped to between 1 and the column count, so the
            // grid never gets a zero or oversized span.
            return delegate(position, spanCount).coerceIn(1, spanCount)
        }
    }

    /**
     * 释放资源：移除监听、清引用，防止内存泄漏
     */
    fun release() {
        try {
            val rv = viewRef.get()
            try {
                rv?.removeOnLayoutChangeListener(this)
                rv?.removeOnAttachStateChangeListener(this)
            } catch (e: Exception) {
                Logger.d(tag, "release error: ${e.message}")
            }

            // Once the reference is cleared, every later callback and posted applyLayout sees null
            // and returns or releases, so the instance cannot be reused.
            viewRef.clear()
            // 重置缓存状态
            lastWidth = 0
            lastSpanCount = -1
            lastItemSpan = -1
            itemDecoration = null
            layoutManager = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val w = right - left
        // Zero-width layouts, such as a hidden or not-yet-measured view, are ignored.
        if (w <= 0) return
        // 宽度未变化则跳过（避免无意义更新）
        if (w == lastWidth) return
        // 若视图已被回收或内存释放，则自动销毁自己
        val rv = viewRef.get()
        if (rv == null) {
            release()
            return
        }
        scheduleLayout(rv, w)
    }

    override fun onViewAttachedToWindow(v: View) {
        // 绑定到视图生命周期：attach 时注册，detach 时移除
        // 获取对 RecyclerView 的强引用；若已被回收（极少数情况），直接跳过
        val rv = viewRef.get() ?: return
        // 保证只注册一次监听，避免重复回调
        rv.removeOnLayoutChangeListener(this)
        // Removing first keeps the listener registered only once across repeated attaches.
        rv.addOnLayoutChangeListener(this)
        // 若当前已有宽度（例如复用 RecyclerView），立即触发一次布局刷新
        if (rv.width > 0) {
            scheduleLayout(rv, rv.width)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // 当视图从窗口卸载时，主动移除布局监听
        // 获取对 RecyclerView 的强引用；若已被回收（极少数情况），直接跳过
        val rv = viewRef.get() ?: return
        // Only the layout listener is removed; the attach listener stays so a later attach
        // registers it again.
        rv.removeOnLayoutChangeListener(this)
    }

    /**
     * 精准间距装饰器：
     * 上/下对称，各取行间距的一半；左右按 span 位置计算。
     */
    private class ItemOffsetDecoration(
        private var spanCount: Int,
        private val spacing: Int,
        private val padding: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * Must match the grid's column count, because the offsets below divide by this value, not
         * by the layout manager's count.
         */
        fun setSpanCount(spanCount: Int) {
            this.spanCount = spanCount
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            // Views that have no adapter position, for example ones being removed, get no offsets.
            if (position == RecyclerView.NO_POSITION) return

            val lm = parent.layoutManager
            val grid = lm as? GridLayoutManager ?: return
            val lookup = grid.spanSizeLookup

            // 处理item占用多列情况
            val itemSpanSize = lookup.getSpanSize(position)
            // Each card loses spacing × (spanCount − 1) / spanCount in total, split by its column:
            // with spacing 30 and 3 columns, columns 0, 1 and 2 get left/right offsets 0/20, 10/10
            // and 20/0, so each gap between neighbours is 20 + 10 = 30 px and the outer edges get
            // none.
            val itemSpanIndex = lookup.getSpanIndex(position, spanCount)

            // 左间距动态计算：按所在列位置占比
            outRect.left = MathUtils.divInt(spacing * itemSpanIndex, spanCount)
            // 右间距动态计算：按占用列结束位置占比
            outRect.right = spacing - MathUtils.divInt((itemSpanIndex + itemSpanSize) * spacing, spanCount)

            // 上下保持统一间距
            outRect.top = MathUtils.divInt(padding, 2)
            // Each row gets half of edgePadding above and below, so two adjacent rows are
            // edgePadding apart.
            outRect.bottom = outRect.top
        }
    }

    private val tag: String = "AutoFitGridRecyclerView"
}
