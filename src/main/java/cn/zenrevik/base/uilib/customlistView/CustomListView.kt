/*
 * Presents a vertical number picker: a FrameLayout holding a one-column RecyclerView whose
 * NumberAdapter lists every integer from the XML min to max. While the list scrolls, onScrolled
 * finds the item crossing the vertical center line, marks it selected in the adapter and stores
 * the offset that would center it. When scrolling goes idle, that offset is applied with a smooth
 * scroll. selectValue converts between a number and the stored 1-based selectPosition, and text
 * colors follow night mode unless they are set in XML.
 */
package cn.zenrevik.base.uilib.customlistView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.zenrevik.kwmusiccar.R.styleable
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import logging.Logger
import picker.NumberAdapter
import app.skin.SkinManager

class CustomListView(context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, set, defStyleAttr) {

    // Needed for inflation from XML.
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    private var adapter: NumberAdapter? = null
    private var recyclerView: RecyclerView? = null
    val logTag = "CustomListView"

    //data
    private val selectValues = ArrayList<Int>()
    /**
     * The selectValue getter reads this as index selectPosition - 1 into selectValues, and it is
     * also passed to the adapter as its selected position.
     */
    private var selectPosition: Int = 1//保存当前select位置
    /**
     * Set by every onScrolled call and cleared once the idle handler has started the centering
     * scroll.
     */
    private var pendingScroll = false//滚动标志位 是否滚动selectPosition到中间
    private var targetScrollOffset: Int = 0//滚动到中间的offset


    // View 属性
    private var smallTextSize: Float = 0f // 字体大小
    private var largeTextSize: Float = 0f // 字体大小
    private var useDefaultDeepColor: Boolean = false
    private var useDefaultShallowColor: Boolean = false
    private var deepTextColor: Int = 0x0
    private var shallowTextColor: Int = 0x0
    private var minValue = 0
    private var maxValue = 0

    /**
     * The attributes and selectValues must be ready before setupRecyclerView, because the adapter
     * is built from those fields at that point.
     */
    init {
        // 初始化选择位置
        selectPosition = 1

        // 解析XML属性
        val a =
            context.obtainStyledAttributes(set, styleable.KwNumberPicker, 0, 0)
        // 设置默认从资源文件中获取
        largeTextSize = context.resources.getDimension(R.dimen.text_size_5x)
        smallTextSize = context.resources.getDimension(R.dimen.text_size_4x)
        // 将文本尺寸转换为文本尺寸单位（sp）
        smallTextSize = smallTextSize / context.resources.displayMetrics.scaledDensity
        largeTextSize = largeTextSize / context.resources.displayMetrics.scaledDensity

        // 获取属性值，优先使用XML属性值
        useDefaultDeepColor = !a.hasValue(2)
        useDefaultShallowColor = !a.hasValue(4)
        val isNightMode = SkinManager.getInstance().isNightMode
        deepTextColor =
            a.getColor(2, getDeepTextColor(isNightMode))
        shallowTextColor = a.getColor(
            4, getShallowTextColor(isNightMode)
        )

        // 获取 min 和 max 属性值
        minValue = a.getInt(1, 0)
        maxValue = a.getInt(0, 9)
        a.recycle()

        // 设置初始数据范围
        for (i in minValue..maxValue) {
            selectValues.add(i)
        }

        setupRecyclerView()
    }

    private fun getDeepTextColor(isNightMode: Boolean): Int {
        val deepTextColor = when (isNightMode) {
            true -> {
                R.color.deep_text
            }

            else -> {
                R.color.shallow_text
            }
        }
        return SkinManager.getInstance().getColor(deepTextColor)
    }

    private fun getShallowTextColor(isNightMode: Boolean): Int {
        val shallowTextColor = when (isNightMode) {
            true -> {
                R.color.deep_text_c2
            }

            else -> {
                R.color.shallow_text_c2
            }
        }
        return SkinManager.getInstance().getColor(shallowTextColor)
    }

    private fun setupRecyclerView() {
        recyclerView = RecyclerView(this.context)
        recyclerView?.layoutManager =
            KwGridLayoutManager(this.context, 1, GridLayoutManager.VERTICAL, false)

        adapter = NumberAdapter(
            values = selectValues,
            deepTextColor = this.deepTextColor,
            shallowTextColor = this.shallowTextColor,
            largeTextSize = this.largeTextSize,
            smallTextSize = this.smallTextSize,
        )

        recyclerView?.adapter = adapter
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // 滚动监听器
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The centering scroll fires onScrolled again, which re-arms the flag with a fresh
                // offset, so the correction repeats each time scrolling settles until the computed
                // offset is 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingScroll) {
                    recyclerView.smoothScrollBy(0, targetScrollOffset)
                    pendingScroll = false
                    Logger.info(
                        logTag,
                        "[onScrollStateChanged] 停止滚动了:$selectPosition, targetScrollOffset: $targetScrollOffset"
                    )
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Both are NO_POSITION (-1) when no item is laid out, as with an empty range.
                if (firstVisibleItem == -1 || lastVisibleItem == -1) {
                    return
                }
                // The search starts at the middle of the visible index range and walks only toward
                // higher positions.
                val middlePosition = (firstVisibleItem + lastVisibleItem) / 2
                val recyclerViewHeight = recyclerView.height
                //垂直中心线
                val middleLine = recyclerViewHeight / 2

                var middleViewPosition = middlePosition
                var middleItemView: View
                var top: Int
                var bottom: Int
                // Walk down until the item straddling the center line is found
                while (true) {
                    val view = layoutManager.findViewByPosition(middleViewPosition)
                    // A null view means the walk went past the laid-out items, so the method
                    // returns without changing the selection or the pending offset.
                    if (view == null) {
                        Logger.warn(logTag, "[onScrolled] middleItemView is null")
                        return
                    }
                    middleItemView = view
                    top = middleItemView.top
                    bottom = middleItemView.bottom
                    if (top < middleLine && middleLine < bottom) {
                        break
                    }
                    middleViewPosition++
                }
                selectPosition = middleViewPosition
                //item高度
                val itemHeight = middleItemView.height
                // Centers the item: with itemHeight 100, recyclerViewHeight 500 and top 180, the
                // offset is (100-500)/2+180 = -20, which moves the content down 20 px so the item
                // spans 200..300 around middleLine 250.
                val offset = (itemHeight - recyclerViewHeight) / 2 + top
                pendingScroll = true
                targetScrollOffset = offset
                adapter?.setSelectedPosition(
                    selectPosition
                )
                Logger.info(
                    logTag,
                    "[onScrolled] selectPosition:$selectPosition, offset:$targetScrollOffset, top:$top, bottom:$bottom, first:$firstVisibleItem, last:$lastVisibleItem, " + " itemHeight:$itemHeight, recyclerViewHeight:$recyclerViewHeight"
                )
            }
        })
        // Highlights the initial selectPosition of 1 before any scroll has happened.
        adapter?.setSelectedPosition(
            selectPosition
        )
        this.addView(recyclerView, params)
    }

    var selectValue: Int
        get() {
            // With min 5 and max 9, selectPosition 1 gives 5 and selectPosition 5 gives 9; any
            // position outside 1..size yields 0.
            if (selectPosition in 1..selectValues.size) {
                return selectValues[selectPosition - 1]
            }
            return 0
        }
        set(value) {
            var position = -1
            // return@forEachIndexed only ends the current lambda call, so the scan visits every
            // element; the values from min..max are distinct, so at most one index matches.
            selectValues.forEachIndexed { index, i ->
                if (i == value) {
                    position = index
                    return@forEachIndexed
                }
            }
            Logger.info(logTag, "setSelectData select:${value},selectPosition${position}")
            // An absent value leaves position at -1, so nothing scrolls. selectPosition is not set
            // here; only onScrolled sets it once the scroll triggers that call. The adapter
            // receives position + 1 to match the 1-based selection.
            if (position in 0..selectValues.size) {
                recyclerView?.scrollToPosition(position)
                adapter?.setSelectedPosition(position + 1)
            }
        }

    fun updateTextColors(isNightMode: Boolean) {
        // Only colors that fell back to night-mode defaults are recomputed, and the adapter is
        // updated only when at least one of them could change.
        if (useDefaultDeepColor) {
            deepTextColor = getDeepTextColor(isNightMode)
        }
        if (useDefaultShallowColor) {
            shallowTextColor = getShallowTextColor(isNightMode)
        }

        if (useDefaultDeepColor || useDefaultShallowColor) {
            adapter?.setTextColors(deepTextColor, shallowTextColor)
        }
    }
}
