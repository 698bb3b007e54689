/*
 * Builds the rows of one SettingGroup for a RecyclerView. Each entry's itemType picks the holder:
 * a selection item for TITLE, a switch item for SWITCH, the item_setting_click layout for CHECK,
 * and an empty view otherwise. Every holder gets the same listener to report to. After the base
 * binding, entries are handed to holders that are SettingViewHolder.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import baseadapter.BaseKuwoAdapter.BaseViewHolder
import baseadapter.ListItemAdapter
import cn.zenrevik.kwmusiccar.ui.adapter.NavigationContentVH
import cn.zenrevik.kwmusiccar.ui.adapter.SwitchContentVH
import cn.zenrevik.kwmusiccar.ui.view.SettingsSelectionItem
import cn.zenrevik.kwmusiccar.ui.view.SettingsSwitchItem
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import setting.SettingEntry
import setting.SettingSwitchItem

/**
 * The rows of a settings group: page links, switches and tiles, each drawn by its own holder.
 */
class SettingCheckAdapter(
    private val context: Context, group: SettingGroup?, private val listener: OnItemOperationListener
) : ListItemAdapter() {
    /**
     * A null group gives an empty list, so the adapter shows no rows.
     */
    private val items: List<SettingEntry> = group?.items ?: emptyList()

    override fun getItem(position: Int): Any? = items.getOrNull(position)

    /**
     * A position outside the list gives -1, which leads onCreateViewHolder to the empty holder.
     */
    override fun getItemViewType(position: Int): Int = items.getOrNull(position)?.itemType ?: -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            SettingEntry.TYPE.TITLE -> NavigationContentVH(row(SettingsSelectionItem(context)), listener)
            SettingEntry.TYPE.SWITCH -> SwitchContentVH(row(SettingsSwitchItem(context)), listener)
            SettingEntry.TYPE.CHECK -> SettingItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_setting_click, parent, false), listener
            )
            else -> EmptySettingItemViewHolder(View(context), listener)
        }
    }

    /**
     * Rows built in code have no layout params, so each one is given the full width and its own
     * height.
     */
    private fun row(view: View): View {
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return view
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is SettingViewHolder) {
            holder.bind(position, items.getOrNull(position))
        }
    }

    /**
     * The page applied the change of this row: a switch flips, and the row is drawn again.
     */
    override fun selectPosition(position: Int) {
        val switchItem = items.getOrNull(position) as? SettingSwitchItem
        // An entry that is not a switch is only redrawn.
        switchItem?.setChecked(!switchItem.checked())
        notifyItemChanged(position)
    }
}
