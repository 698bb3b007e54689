/*
 * Binds a title entry into a selection row view, showing its title and subtitle and restyling the
 * row for the current theme. Any other view or entry type leaves the row untouched.
 */
package cn.zenrevik.kwmusiccar.ui.adapter

import android.view.View
import app.adapter.OnItemOperationListener
import app.adapter.SettingViewHolder
import cn.zenrevik.kwmusiccar.ui.view.SettingsSelectionItem
import setting.SettingEntry
import setting.SettingTitleItem

class NavigationContentVH(
    mItemView: View,
    val listener: OnItemOperationListener,
) : SettingViewHolder(mItemView, listener) {
    private val itemRoot = mItemView


    override fun onBindItemView(position: Int, blockItem: SettingEntry?) {
        if (itemRoot is SettingsSelectionItem && blockItem is SettingTitleItem) {
            itemRoot.bind(
                title = blockItem.title, subtitle = blockItem.subtitle
            ) {
                // The row's action reports a delete for this position and entry.
                listener.onItemDelete(position, blockItem)
            }
            itemRoot.applyTheme()
        }
    }
}
