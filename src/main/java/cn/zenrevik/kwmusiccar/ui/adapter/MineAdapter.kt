/*
 * Renders the settings screen as a list of groups, where each row is a titled block holding its
 * own inner list. Binding a row picks an inner adapter from the type of the group's first entry.
 * It then applies the title and its day or night color, and sets a non-scrolling single-column or
 * grid layout with one spacing decoration. Later changes to a single entry reach a row through
 * notifyItemPayloadChanged. That method passes the inner position as a payload, so the payload
 * bind only moves the inner selection instead of rebuilding the inner adapter.
 */
package cn.zenrevik.kwmusiccar.ui.adapter

import logging.Logger
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.ResolutionUtils
import app.adapter.MineViewHolder
import app.adapter.OnItemOperationListener
import app.adapter.SettingCheckAdapter
import app.adapter.SettingGroup
import app.adapter.SettingRadioAdapter
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import decoration.GridSpacingDecoration
import baseadapter.BaseListAdapter
import baseadapter.BaseListAdapter.BaseViewHolder
import baseadapter.ListItemAdapter
import setting.SettingCheckItem
import setting.SettingEntry
import setting.SettingSwitchItem
import setting.SettingTitleItem
import app.skin.SkinManager

class MineAdapter(
    private val context: Context,
    private val listener: OnItemOperationListener,
) : BaseListAdapter() {
    companion object {
    }

    /**
     * Null until setItems is called; until then the count is zero and every lookup returns null.
     */
    private var items: MutableList<SettingGroup>? = null
    /**
     * Replaces all decorations with the given one, because holders are recycled and adding one on
     * every bind would stack the spacing. Failures are only logged.
     */
    private fun setItemDecoration(
        mineHolder: MineViewHolder,
        itemDecoration: RecyclerView.ItemDecoration,
    ) {
        try {
            if (mineHolder.getRecyclerView().itemDecorationCount == 0) {
                mineHolder.getRecyclerView().addItemDecoration(itemDecoration, 0)
            } else {
                while (mineHolder.getRecyclerView().itemDecorationCount > 0) {
                    mineHolder.getRecyclerView().removeItemDecorationAt(0)
                }
                mineHolder.getRecyclerView().addItemDecoration(itemDecoration, 0)
            }
        } catch (e: Exception) {
            Logger.d("MineAdapter", "addItemDecoration error e = " + e.message)
        }
    }

    private fun getBlockItem(position: Int) = getItem(position) as? SettingGroup

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is MineViewHolder) {
            val item = getItem(position)
            if (item != null && item is SettingGroup) {
                // The group's first entry decides the inner adapter. An empty group gives -1, and
                // the bind then ends with the row left as it was.
                val itemType = item.items.firstOrNull()?.itemType ?: -1
                val adapter = when (itemType) {
                    SettingEntry.TYPE.RADIO -> {
                        SettingRadioAdapter(context, getBlockItem(position), listener)
                    }

                    SettingEntry.TYPE.TITLE, SettingEntry.TYPE.SWITCH, SettingEntry.TYPE.CHECK -> {
                        SettingCheckAdapter(context, getBlockItem(position), listener)
                    }

                    else -> {
                        null
                    }
                } ?: return
                val titleView = holder.getTitleView()
                // A blank title hides the title view; any other title shows it.
                item.title.takeUnless {
                    it.isBlank()
                }?.let {
                    titleView.visibility = View.VISIBLE
                    titleView.text = item.title
                } ?: run {
                    titleView.visibility = View.GONE
                }
                // The title color follows the skin manager's night flag at bind time, so a later
                // skin switch needs a rebind to recolor it.
                if (SkinManager.getInstance().isNightMode) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C2_dark), holder.getTitleView())
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C2), holder.getTitleView())
                }
                holder.getRecyclerView()?.let {
                    val resolutionUtils = ResolutionUtils
                    // Resolution types 1 and 2 use a single-column list, the others a grid
                    it.layoutManager =
                        if (resolutionUtils.getCurrentResolutionType() == 1 ||
                            resolutionUtils.getCurrentResolutionType() == 2
                        ) {
                            val itemMargin = DimenUtils.getDimensionPixelSize(KwApp.getInstance(), R.dimen.x27, 27)
                            setItemDecoration(holder, GridSpacingDecoration(1, itemMargin, false))
                            object : LinearLayoutManager(context) {
                                override fun canScrollVertically(): Boolean = false
                            }
                        } else {
                            // Resolution types 3 and 4 get two columns, and any other type outside
                            // 1 and 2 gets three; for example, type 5 gives a three-column grid
                            // with matching spacing.
                            val columnCount =
                                if (resolutionUtils.getCurrentResolutionType() == 3 ||
                                    resolutionUtils.getCurrentResolutionType() == 4
                                ) {
                                    2
                                } else {
                                    3
                                }
                            val itemMargin = DimenUtils.getDimensionPixelSize(KwApp.getInstance(), R.dimen.x27, 27)
                            setItemDecoration(holder, GridSpacingDecoration(columnCount, itemMargin, false))
                            object : GridLayoutManager(context, columnCount) {
                                override fun canScrollVertically(): Boolean = false
                            }
                        }
                }
                holder.getRecyclerView().adapter = adapter
            }
        }
    }

    override fun getItem(position: Int): Any? {
        return items?.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Uses the same rule as the bind: the first entry's type, or -1. onCreateViewHolder ignores it
     * and always inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getBlockItem(position)
        return item?.items?.firstOrNull()?.itemType ?: -1
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any?>,
    ) {
        // Without payloads the full bind runs. With payloads, only the first one is read, and only
        // an Int on a ListItemAdapter moves the inner selection.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (holder is MineViewHolder) {
                val innerPosition = payloads[0]
                val adapter = holder.getRecyclerView().adapter
                if (innerPosition is Int && adapter is ListItemAdapter) {
                    adapter.selectPosition(innerPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_mine, parent, false)
        return MineViewHolder(view)
    }

    fun setItems(blockItemData: List<SettingGroup>) {
        // Copies the given list so later changes to the caller's list do not reach the adapter,
        // then redraws every row.
        this.items = blockItemData.toMutableList()
        notifyDataSetChanged()
    }

    fun notifyItemPayloadChanged(
        innerPosition: Int,
        blockItem: SettingEntry?,
    ) {
        // The entry's parentPosition names the outer row. Nothing is sent when it is null or when
        // the entry is not a check, switch or title item; a radio entry, for example, sends
        // nothing.
        val mainPosition = blockItem?.parentPosition
        if (mainPosition != null) {
            if (blockItem is SettingCheckItem || blockItem is SettingSwitchItem || blockItem is SettingTitleItem) {
                // The inner position travels as the payload and is read back by the payload bind
                // above.
                notifyItemChanged(mainPosition, innerPosition)
            }
        }
    }
}
