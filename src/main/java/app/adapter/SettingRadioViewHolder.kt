/*
 * Keeps the row view and listener and passes both to SettingViewHolder; bind is empty, so rows
 * show only what the inflated layout holds.
 */
package app.adapter

import android.view.View
import setting.SettingEntry

class SettingRadioViewHolder(itemView: View, listener: OnItemOperationListener) :
    SettingViewHolder(
        itemView, listener
    ) {
    private val itemView: View
    private val listener: OnItemOperationListener

    init {
        this.itemView = itemView
        this.listener = listener
    }

    override fun bind(position: Int, item: SettingEntry?) {}
}
