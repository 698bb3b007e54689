/*
 * Single-choice adapter over the entries of a setting group, where only SettingCategory entries
 * can hold a checked state. onBindViewHolder learns the checked row as rows are bound.
 * selectPosition moves the check, clearing the old entry, setting the new one, and asking for both
 * rows to be redrawn.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import baseadapter.BaseKuwoAdapter.BaseViewHolder
import baseadapter.ListItemAdapter
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import setting.SettingCategory
import setting.SettingEntry

class SettingRadioAdapter(
    context: Context, group: SettingGroup?, private val listener: OnItemOperationListener
) : ListItemAdapter() {
    /**
     * Stays -1 until a checked row is bound or selectPosition runs; if the checked row has not
     * been bound yet, selectPosition cannot clear it.
     */
    private var selectedPosition = -1
    private var items: List<SettingEntry>? = null

    init {
        setItems(group?.items)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getRadioItem(position)
        if (item != null) {
            if (item.isChecked) {
                selectedPosition = position
            }
            if (holder is SettingRadioViewHolder) {
                holder.bind(position, item)
            }
        }
    }

    /**
     * Repeating the current position does nothing. Otherwise the old row is unchecked and redrawn
     * before the new one, and both rows are redrawn even when an entry is not a SettingCategory.
     */
    override fun selectPosition(position: Int) {
        if (selectedPosition != position) {
            if (selectedPosition > -1) {
                val lastItem = getRadioItem(selectedPosition)
                if (lastItem != null) {
                    lastItem.isChecked = false
                }
                notifyItemChanged(selectedPosition)
            }
            val currentItem = getRadioItem(position)
            if (currentItem != null) {
                currentItem.isChecked = true
            }
            notifyItemChanged(position)
            selectedPosition = position
        }
    }

    /**
     * getOrNull returns null for an index out of range, so a bad position gives null instead of
     * throwing.
     */
    override fun getItem(position: Int): Any? {
        if (items != null) {
            val item = items?.getOrNull(position)
            if (item != null) {
                return item
            }
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingRadioViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_setting_radio, parent, false)
        return SettingRadioViewHolder(itemView, listener)
    }

    private fun getRadioItem(position: Int): SettingCategory? {
        val item: Any? = getItem(position)
        // Entries of any other type come back as null, so binding and selection skip them.
        return (if (item is SettingCategory) item else null) as SettingCategory?
    }

    /**
     * Only replaces the reference; it does not notify the list of the change.
     */
    fun setItems(items: List<SettingEntry>?) {
        this.items = items
    }
}
