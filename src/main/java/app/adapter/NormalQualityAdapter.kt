/*
 * Binds the standard quality options and supports partial rebinds. An empty payload list triggers
 * a full bind. Payload 1 refreshes the selection state and the switch, and payload 2 refreshes
 * only the switch. Clicks are handled by each row's selectContent view, which is tagged with its
 * position and given the shared clickListener. The lossless row, when selected, reveals an SQ
 * section whose switch forwards clicks to the Callback. Width and height overrides set through the
 * setters apply only on full binds.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import account.PlayerManager
import app.skin.SkinManager
import baseadapter.BaseListAdapter
import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R

/**
 * 普通音质适配器
 */
class NormalQualityAdapter : ListAdapter() {

    /**
     * When null, taps on the SQ switch are ignored.
     */
    private var listener: Callback? = null
    /**
     * Zero means the layout's own size is kept. Each value is applied only on the next full bind.
     */
    private var itemHeight = 0
    private var itemWidth = 0

    override fun onBindViewHolder(holder: BaseListAdapter.BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        getItem(position)?.apply {
            if(holder is QualityViewHolder) {

                // The root's click handler is removed so that only selectContent reacts. The
                // position stored in its tag is what the shared clickListener can read back.
                holder.itemView.setOnClickListener(null)
                holder.selectContent?.tag = position
                holder.selectContent?.setOnClickListener(clickListener)

                // Local functions capture the holder and, through apply, the item's selected and
                // quality fields.
                fun updateSelection() {
                    holder.selectIcon?.isSelected = selected
                    // The SQ section appears only on the lossless row while it is selected. A
                    // lossless row that is not selected, or any selected row of another quality,
                    // hides it.
                    if(quality == MusicQuality.LOSSLESS.ordinal && selected) {
                        holder.sqLayout?.visibility = View.VISIBLE
                    } else {
                        holder.sqLayout?.visibility = View.GONE
                    }
                }

                fun bindSwitch() {
                    holder.sqSwitcher?.apply {
                        // The click handler is replaced on each bind, so no earlier handler is
                        // left on a recycled holder.
                        this.setOnClickListener {
                            listener?.onAction()
                        }

                        // The image follows PlayerManager's current SQ mode, not the item. After
                        // the mode changes, the row needs a rebind (payload 2 is enough) to
                        // redraw.
                        this.setImageResource(
                            if(PlayerManager.getInstance().isSqModeOn()) {
                                if(SkinManager.getInstance().isNightMode) {
                                    R.drawable.icon_switch_on_deep
                                } else {
                                    R.drawable.icon_switch_on
                                }
                            } else {
                                if(SkinManager.getInstance().isNightMode) {
                                    R.drawable.lossess_quality_switch_off_deep
                                } else {
                                    R.drawable.icon_switch_off
                                }
                            }
                        )
                    }
                }

                // An empty payload list is the full bind.
                if (payloads.isEmpty()) {
                    // 无 payload 时完整绑定
                    holder.selectContent?.apply {
                        // A row only changes size when its layoutParams exist and the override is
                        // non-zero.
                        if(itemWidth != 0) {
                            layoutParams?.width = itemWidth
                        }
                        if(itemHeight != 0) {
                            layoutParams?.height = itemHeight
                        }
                    }
                    holder.nameText?.text = title
                    // The VIP icon shows for qualities whose ordinal is above HIGHQUALITY's, so
                    // this also depends on enum order.
                    holder.vipIcon?.visibility =
                        if(quality > MusicQuality.HIGHQUALITY.ordinal) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    holder.tipsText?.text = remark
                    if (SkinManager.getInstance().isNightMode) {
                        holder.selectContent?.background = SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg_night)
                        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), holder.nameText, holder.sqNameText, holder.sqDescText)
                        holder.tipsText?.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3))
                        holder.selectIcon?.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.setting_nor_quality_adapter_bg_night))
                        ViewUtils.setBackground(
                            SkinManager.getInstance().getDrawable(R.drawable.sq_mode_shpe_white),
                            holder.sqNameText
                        )
                    } else {
                        holder.selectContent?.background = SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg)
                        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), holder.nameText, holder.sqNameText, holder.sqDescText)
                        holder.tipsText?.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3))
                        holder.selectIcon?.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.setting_nor_quality_adapter_bg_day))
                        ViewUtils.setBackground(
                            SkinManager.getInstance().getDrawable(R.drawable.sq_mode_shpe_black),
                            holder.sqNameText
                        )
                    }
                    // The switch and selection are bound last, after styling, so they reflect the
                    // current state.
                    bindSwitch()
                    updateSelection()
                } else {
                    // Payloads may hold several values. If 1 and 2 are both present, bindSwitch
                    // runs twice. A payload with neither value updates nothing.
                    if (payloads.contains(1)) {
                        updateSelection()
                        bindSwitch()
                    }

                    if (payloads.contains(2)) {
                        bindSwitch()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
        return QualityViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_user_normal_quality, parent, false
            )
        )
    }

    fun setListener(listener: Callback?) {
        this.listener = listener
    }

    /**
     * Set this before the rows are bound, or trigger a full rebind, for the height to take effect.
     */
    fun setItemHeight(height:Int) {
        this.itemHeight = height
    }

    fun setItemWidth(width:Int) {
        this.itemWidth = width
    }
}
