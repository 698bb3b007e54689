/*
 * Binds a clickable setting row, but only for SettingClickItem entries. It sets the title, shows
 * or hides the new-tips badge, forwards row clicks to listener.onItemPlay with the position and
 * item, and applies a day or night background, title colour and icon. A null entry or another
 * entry type leaves the views as a recycled holder last had them.
 */
package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.skin.SkinManager
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import setting.SettingClickItem
import setting.SettingEntry

class SettingItemViewHolder(itemView: View, listener: OnItemOperationListener) :
    SettingViewHolder(itemView, listener) {
    /**
     * The constructor parameters are not properties in this class, so copies are kept for use in
     * bind.
     */
    private val itemVew: View
    private val listener: OnItemOperationListener
    private val selPicImg: ImageView
    private val titleView: TextView
    private val newTipsText: TextView

    init {
        itemVew = itemView
        this.listener = listener
        selPicImg = itemView.findViewById(R.id.setting_item_sel_pic)
        titleView = itemView.findViewById(R.id.setting_item_title)
        newTipsText = itemView.findViewById(R.id.setting_item_newtips)
    }

    override fun bind(position: Int, item: SettingEntry?) {
        // The type check also rules out a null item.
        if (item is SettingClickItem) {
            titleView.setText(item.getTitle())
            // Both branches set visibility so a recycled row does not keep an earlier badge.
            if (item.isShowNewTips()) {
                newTipsText.visibility = View.VISIBLE
            } else {
                newTipsText.visibility = View.GONE
            }
            // The position is captured at bind time and passed along with the item when the row is
            // tapped.
            itemVew.setOnClickListener { listener.onItemPlay(position, item) }

            // Night mode is read on each bind. The icon comes from the item's night or day
            // resource to match.
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setBackground(
                    SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg_deep),
                    itemVew
                )
                ViewUtils.setTextColor(
                    SkinManager.getInstance().getColor(R.color.C1_dark), titleView
                )
                ViewUtils.setImage(item.getNightIcon(), selPicImg)
            } else {
                ViewUtils.setBackground(
                    SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg),
                    itemVew
                )
                ViewUtils.setTextColor(
                    SkinManager.getInstance().getColor(R.color.C1),
                    titleView
                )
                ViewUtils.setImage(item.getDayIcon(), selPicImg)
            }
        }
    }
}
