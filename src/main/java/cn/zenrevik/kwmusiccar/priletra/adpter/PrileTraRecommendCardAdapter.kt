/*
 * Shows a list of tabs, each a titled row holding its own nested RecyclerView of child cards,
 * after optional header positions backed by one shared FrameLayout. The number of views added to
 * that frame sets how many leading positions have view type 0, and every later position maps to a
 * tab by subtracting that count. Tabs without child data are dropped at construction, and
 * setRecentChapter rebinds everything so the header's ChapterView gets the latest chapter.
 */
package cn.zenrevik.kwmusiccar.priletra.adpter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import logging.Logger
import app.util.DimenConverter
import recentchapter.ChapterResponse
import chapter.ChapterView
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import app.priletra.ui.ChildCardAdapter
import app.priletra.ui.OnItemClickListener
import player.model.PrileTraParams

/********
 * 青少年模式的Tab。
 * 当前tab中ChildCardAdapter嵌套使用，同一个位置ChildCardAdapter和Header HeaderViewHolder互斥使用。
 */
class PrileTraRecommendCardAdapter(
    mTabList: MutableList<PrileTraParams>,
    mItemClickListener: OnItemClickListener<PrileTraParams.Item>
) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
    }

    /**
     * Holds the very list passed to the constructor, so the filtering in init and later setTabList
     * calls change the caller's list in place.
     */
    private var tabList = mTabList
    private val itemClickListener = mItemClickListener

    /**
     * Single container for all header views; it stays null until the first addHeaderView call, and
     * its child count drives getHeaderCount.
     */
    private var headerLayout: FrameLayout? = null
    private var recentChapter: ChapterResponse? = null

    private fun createLayoutManager(context: Context): GridLayoutManager {
        return RecommendGridLayoutManager(context)
    }

    /**
     * Creates the frame on first use, sized full width and wrapped height in portrait or wrapped
     * width and full height in landscape, then appends the view to it.
     */
    fun addHeaderView(headerView: View) {
        if (headerLayout == null) {
            headerLayout = FrameLayout(headerView.context).apply {
                layoutParams = if(DeviceUtils.isPortrait())
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                else
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
            }
        }
        headerLayout?.addView(headerView)
        // The insert at position 0 is announced only when the frame gets its first child; later
        // header views join it without any notify call.
        if(headerLayout?.childCount == 1) {
            notifyItemInserted(0)
        }
    }

    fun getHeaderCount(): Int {
        return headerLayout?.childCount ?: 0
    }

    /**
     * Runs after tabList is assigned, since initializers and init blocks execute in declaration
     * order; filter returns a new list, so the clear in setTabList does not empty the data added
     * back.
     */
    init {
        // 过滤掉childDataList为空的Tab
        val filteredList = mTabList.filter { it.childDataList?.isNotEmpty() == true }
        setTabList(filteredList)
    }

    /**
     * Replaces the contents without notifying, so callers after init must refresh the adapter
     * themselves.
     */
    fun setTabList(tabList: List<PrileTraParams>) {
        this.tabList.clear()
        this.tabList.addAll(tabList)
    }

    fun setRecentChapter(chapter: ChapterResponse) {
        recentChapter = chapter
        // A full refresh makes onBindViewHolder run again for the header position and pass it the
        // new chapter.
        notifyDataSetChanged()
    }

    class HeaderViewHolder(itemView: FrameLayout) : ViewHolder(itemView) {

        /**
         * Read once from the frame's first child; any other child type, or no child, leaves it
         * null and the header bind does nothing.
         */
        private val childView: ChapterView? =
            try {
                val childAt: View? = itemView.getChildAt(0)
                if (childAt is ChapterView) {
                    childAt
                } else {
                    null
                }
            } catch (exception: Exception) {
                null
            }

        fun getContentView(): ChapterView? {
            return childView
        }
    }

    class TabViewHolder : ViewHolder {
        val titleView: TextView
        val recyclerView: RecyclerView

        constructor(itemView: View) : super(itemView) {
            titleView = itemView.findViewById<TextView>(R.id.tv_tab_title)
            recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerview)
        }

    }

    override fun getItemCount(): Int {
        return tabList.size + getHeaderCount()
    }

    override fun getItemViewType(position: Int): Int {
        if (position < getHeaderCount()) {
            return 0
        }
        return 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is TabViewHolder) {

            // Skips the header positions: with one header, position 3 reads tabList[2].
            val index = position - getHeaderCount()
            val item: PrileTraParams = tabList[index]

            holder.titleView.text = item.label
            // The layout manager and decoration are set up only once per holder, so
            // decorations do not stack up on rebinds. The child adapter follows the bound tab.
            if (holder.recyclerView.adapter == null) {
                val context = holder.itemView.context
                val layoutManager = createLayoutManager(context)
                holder.recyclerView.layoutManager = layoutManager
                holder.recyclerView.addItemDecoration(SpaceItemDecoration())
            }
            // A new child adapter is built on every bind, so a recycled row always shows the cards
            // of the tab now bound to it.
            val childAdapter: ChildCardAdapter = ChildCardAdapter(
                item.label,
                item.childDataList,
                itemClickListener
            )
            holder.recyclerView.adapter = childAdapter
        } else if (holder is HeaderViewHolder) {
            val contentView = holder.getContentView()
            if (contentView != null) {
                contentView.bindData(recentChapter)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        // The frame check covers type 0 requested while no header exists; that case falls through
        // to a tab row.
        if (viewType == 0 && headerLayout != null) {
            holder = HeaderViewHolder(headerLayout!!)
        } else {
            val layout = if (DeviceUtils.isPortrait()) {
                R.layout.priletra_layout_tab_entity_portrait
            } else {
                R.layout.priletra_layout_tab_entity
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    layout,
                    parent,
                    false
                )
            holder = TabViewHolder(view)
        }
        return holder
    }

    /**
     * Adds only bottom spacing under each child card, larger in portrait than in landscape, and
     * logs the measured widths and position each time offsets are computed.
     */
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // 获取当前item的位置
            val position: Int = parent.getChildAdapterPosition(view)
            // 竖屏底部间距为15，横屏为10
            outRect.bottom = if (DeviceUtils.isPortrait()) {
                DimenConverter.roundInt(15)
            } else {
                DimenConverter.roundInt(10)
            }
            Logger.log(
                "alex",
                "parent "+parent.measuredWidth+"  view "+view.measuredWidth + "  ScreenUtility "+ DimenConverter.roundFloat(25f) +" position " + position + " rect " + outRect + " SuitableDensityUtils " + DimenConverter.roundFloat(25f)
            )

        }
    }
}
