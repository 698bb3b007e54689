/*
 * Holds a setting row whose bind does nothing, so no entry data ever reaches its views.
 */
package app.adapter

import android.view.View
import setting.SettingEntry

class EmptySettingItemViewHolder(itemView: View, listener: OnItemOperationListener) :
    SettingViewHolder(itemView, listener) {
    override fun bind(position: Int, item: SettingEntry?) {
    }
}
