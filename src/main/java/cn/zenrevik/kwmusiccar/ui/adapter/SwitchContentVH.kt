/*
 * Binds a settings switch row: only when both the view and the entry are the switch types does it
 * fill in the title, subtitle and checked state, route toggles to the listener and reapply the
 * theme.
 */
package cn.zenrevik.kwmusiccar.ui.adapter

import android.view.View
import app.adapter.SettingViewHolder
import app.adapter.OnItemOperationListener
import cn.zenrevik.kwmusiccar.ui.view.SettingsSwitchItem
import setting.SettingEntry
import setting.SettingSwitchItem

class SwitchContentVH(private val mItemView: View, val listener: OnItemOperationListener) :
    SettingViewHolder(mItemView, listener) {
    override fun onBindItemView(position: Int, entry: SettingEntry) {
        val itemView = mItemView
        if (itemView is SettingsSwitchItem && entry is SettingSwitchItem) {
            // A null subtitle becomes an empty string, and the toggle callback reports the
            // position captured at this bind.
            itemView.bind(entry.title(), entry.subtitle() ?: "", entry.checked()) { _, isChecked ->
                listener.onItemCheckChanged(position, entry, isChecked)
            }
            itemView.applyTheme()
        }
    }
}
