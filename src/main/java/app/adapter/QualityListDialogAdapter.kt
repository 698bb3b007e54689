/*
 * Turns quality options into rows for a selection dialog and draws them, using a separate layout
 * for the lossless row. toQualityItems converts each non-null option into a QualityItem and
 * records which row is selected. onBindViewHolder then marks that row, picks day or night colors
 * and drawables from SkinManager, and hides the divider under the last row. On the lossless row it
 * can also show a panel with a switch that mirrors PlayerManager's effect state, plus estimated
 * data figures worked out against a lower-quality row. Clicks on that panel go to the
 * SqClickListener given to setListener.
 */
package app.adapter

import account.PlayerManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.skin.SkinManager
import baseadapter.BaseKuwoAdapter.BaseViewHolder
import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import java.text.DecimalFormat
import java.util.ArrayList
import logging.Logger

/**
 * Row data comes from the base list adapter's getItem and itemCount, so the list returned by
 * toQualityItems must be handed to that base before binding.
 */
class QualityListDialogAdapter(context: Context?) : BaseListAdapter<QualityListDialogAdapter.QualityItem>(context) {

    interface SqClickListener {
        fun onClick()
    }

    /**
     * Index of the checked row, or -1 for none; it is compared with the bound position in both
     * holder types.
     */
    private var selectedPosition = -1
    private var listener: SqClickListener? = null

    fun setListener(listener: SqClickListener?) {
        this.listener = listener
    }

    /**
     * Rows whose quality equals the ordinal of MusicQuality.LOSSLESS get type 1 and every other
     * row gets type 0; onCreateViewHolder uses this value to choose the layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item.quality == MusicQuality.LOSSLESS.ordinal) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.download_quality_sel_item, parent, false)
            PlainListViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.download_quality_sel_item_sq, parent, false)
            SquareListViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        if (holder is SquareListViewHolder) {
            ViewUtils.setVisibility(View.VISIBLE, holder.descText)
            holder.descText.setText(item.desc)
            if (SkinManager.getInstance().isNightMode) {
                holder.selectStateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector))
            } else {
                holder.selectStateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector))
            }
            holder.nameText.setText(item.name)
            if (SkinManager.getInstance().isNightMode) {
                holder.nameText.setTextColor(context.resources.getColor(R.color.deep_text))
                holder.descText.setTextColor(context.resources.getColor(R.color.deep_text))
                holder.divider.setImageResource(R.drawable.deep_dlg_divider)
            } else {
                holder.nameText.setTextColor(context.resources.getColor(R.color.shallow_text_c1))
                holder.descText.setTextColor(context.resources.getColor(R.color.shallow_text_c1))
                holder.divider.setImageResource(R.drawable.shallow_dlg_divider)
            }
            // The icon shows when available is true, which toQualityItems copies from the option's
            // showIcon.
            holder.vipIcon.visibility = if (item.available) View.VISIBLE else View.GONE
            holder.selectStateIcon.isSelected = position == selectedPosition
            // Hides the divider on the last row and on a list of one; for example with 3 rows,
            // position 2 gives 2 + 1 >= 3, so no divider is shown.
            if (itemCount <= 1 || position + 1 >= itemCount) {
                ViewUtils.setVisibility(View.GONE, holder.divider)
            } else {
                ViewUtils.setVisibility(View.VISIBLE, holder.divider)
            }
            // The switch state is read again at every bind, so it only changes on screen once this
            // row is bound again.
            val openSqEffect: Boolean = PlayerManager.getInstance().isOpenSqEffect()
            Logger.log("QualityListDialogAdapter", "isOpenSqEffect:" + PlayerManager.getInstance().isOpenSqEffect())
            holder.sqSwitch.isSelected = openSqEffect
            if (item.sqDetail) {
                ViewUtils.setVisibility(View.VISIBLE, holder.sqLayout)
                // Look for the first item below lossless quality to compare sizes with
                var baseItem: QualityItem? = null
                var i = 0
                val size = itemCount
                if (size > 0) {
                    // Scans from index 0 and stops at the first row whose quality is below
                    // lossless, or after the last index; if no such row exists, baseItem stays
                    // null and sqDescText is not updated.
                    while (true) {
                        val tempItem = getItem(i)
                        if (tempItem.quality < MusicQuality.LOSSLESS.ordinal) {
                            Logger.log("QualityListDialogAdapter", "dialogItem " + tempItem.name + "," + tempItem.size)
                            baseItem = tempItem
                            break
                        }
                        if (i == size - 1) {
                            break
                        }
                        i++
                    }
                }
                val lowerItem = baseItem
                if (lowerItem != null) {
                    // For example, a 41943040-byte lossless row against a 10485760-byte lower row
                    // gives 31457280 saved bytes, shown as "30.0", with a cost of "10.0". The
                    // "#.0" pattern drops the leading zero, so 0.5 MB prints as ".5".
                    val savedSize = item.size - lowerItem.size
                    val format = DecimalFormat("#.0")
                    val savedText = format.format(savedSize.toFloat() / 1024.0f / 1024.0f) // B to MB
                    val costText =
                        format.format(lowerItem.size.toFloat() / 1024.0f / 1024.0f) // B to MB
                    // The text reads as the expected data use of the lower row in MB, followed by
                    // the MB saved.
                    holder.sqDescText.setText("预计消耗" + costText + "MB流量，节省" + savedText + "MB流量")
                }
            } else {
                ViewUtils.setVisibility(View.GONE, holder.sqLayout)
            }
            // The click handler is reattached on every bind; while no listener is set, a click
            // does nothing.
            holder.sqLayout.setOnClickListener { listener?.onClick() }
            if (SkinManager.getInstance().isNightMode) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), holder.sqNameText)
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), holder.sqDescText)
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.sq_mode_shpe_white), holder.sqNameText)
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), holder.sqNameText)
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), holder.sqDescText)
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.sq_mode_shpe_black), holder.sqNameText)
            }
        } else if (holder is PlainListViewHolder) {
            ViewUtils.setVisibility(View.VISIBLE, holder.descText)
            holder.descText.setText(item.desc)
            if (SkinManager.getInstance().isNightMode) {
                holder.selectStateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector))
            } else {
                holder.selectStateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector))
            }
            holder.nameText.setText(item.name)
            if (SkinManager.getInstance().isNightMode) {
                holder.nameText.setTextColor(context.resources.getColor(R.color.deep_text))
                holder.descText.setTextColor(context.resources.getColor(R.color.deep_text))
                holder.divider.setImageResource(R.drawable.deep_dlg_divider)
            } else {
                holder.nameText.setTextColor(context.resources.getColor(R.color.shallow_text_c1))
                holder.descText.setTextColor(context.resources.getColor(R.color.shallow_text_c1))
                holder.divider.setImageResource(R.drawable.shallow_dlg_divider)
            }
            holder.vipIcon.visibility = if (item.available) View.VISIBLE else View.GONE
            holder.selectStateIcon.isSelected = position == selectedPosition
            if (itemCount <= 1 || position + 1 >= itemCount) {
                ViewUtils.setVisibility(View.GONE, holder.divider)
            } else {
                ViewUtils.setVisibility(View.VISIBLE, holder.divider)
            }
        }
    }

    /**
     * Returns null for a null list and skips null entries. The selected index counts only rows
     * that were added, so skipped nulls do not shift it. If several options are selected, the last
     * one wins; if none is selected, the old selectedPosition is kept. Note that sqDetail comes
     * from option.selected and size from option.position.
     */
    fun toQualityItems(list: List<app.adapter.QualityItem?>?): List<QualityItem>? {
        if (list == null) {
            return null
        }
        val result: MutableList<QualityItem> = ArrayList()
        val size = list.size
        for (i in 0 until size) {
            val option = list[i]
            if (option != null) {
                val item = QualityItem()
                item.quality = option.quality
                item.name = option.title
                item.sqDetail = option.selected
                item.available = option.showIcon
                item.desc = option.sizeText
                item.size = option.position
                result.add(item)
                if (option.selected) {
                    setSelectedPosition(result.size - 1)
                }
            }
        }
        return result
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    class QualityItem {
        var quality = 0
        var name: String? = null
        var desc: String? = null

        var size = 0

        var sqDetail = false
        var available = false

        /**
         * Two rows are equal when both quality and name match; the first check covers the case
         * where both names are null.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is QualityItem) {
                return false
            }
            if (name == null && other.name == null && other.quality == quality) {
                return true
            }
            return other.quality == quality && other.name == name
        }
    }
}
