/*
 * Shows a fixed set of four day and night preview cards and highlights the one that is selected. A
 * full bind applies the optional size and padding, loads the preview image, sets the title, and
 * applies the theme and selection. Payload binds only refresh the selection or the theme. Callers
 * pick a card with setSelectedIndex or by skin type, which redraws every row with the selection
 * payload.
 */
package cn.zenrevik.kwmusiccar.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.skin.SkinManager
import cn.zenrevik.base.imageloader.glide.KwRequestOptions
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import imageloader.ImageLoader
import imageloader.RoundCornerOptions
import baseadapter.BaseListAdapter
import baseadapter.BaseListAdapter.BaseViewHolder

class SettingDayNightAdapter : BaseListAdapter() {
    companion object {
    }

    /**
     * Zero means the value is not applied, so the inflated layout's own size or padding stays. The
     * setters below do not notify, so they must be called before the rows are bound.
     */
    private var itemWidth = 0
    private var itemHeight = 0
    private var itemPadding = 0
    private val items = ArrayList<SettingDayNightData>()
    /**
     * Built on the first image load and reused for every card; the corner radius comes from the
     * x10 dimension.
     */
    private val requestOptions = lazy {
        val radius = DimenUtils.getDimension(KwApp.getInstance(), R.dimen.x10, 10f)
        KwRequestOptions()
            .format(KwRequestOptions.DecodeFormat.PREFER_RGB_565)
            .crossFade(true)
            .centerCrop()
            .transform(RoundCornerOptions(radius))
    }
    /**
     * -1 selects no card until a selection is set.
     */
    private var selectedIndex = -1
    /**
     * List order is the adapter position, so selectBySkinType(-1) selects index 2 and skin type 2
     * selects index 3.
     */
    init {
        items.add(SettingDayNightData("白天模式", R.mipmap.day_preview, 0))
        items.add(SettingDayNightData("黑夜模式", R.mipmap.night_preview, 1))
        items.add(SettingDayNightData("跟随时间", R.mipmap.time_preview, -1))
        items.add(SettingDayNightData("跟随系统", R.mipmap.system_preview, 2))
    }

    private fun getRequestOptions() = requestOptions.value

    private fun applyTheme(
        holder: DayNightViewHolder,
        position: Int,
    ) {
        if (SkinManager.getInstance().isNightMode) {
            holder.getSelectItem()?.background =
                SkinManager.getInstance().getDrawable(R.drawable.setting_day_night_adapter_bg_night)
            holder.getTitleView()?.setTextColor(
                SkinManager.getInstance().getColor(R.color.deep_text)
            )
        } else {
            holder.getSelectItem()?.background =
                SkinManager.getInstance().getDrawable(R.drawable.setting_day_night_adapter_bg_day)
            holder.getTitleView()?.setTextColor(
                SkinManager.getInstance().getColor(R.color.shallow_text)
            )
        }
    }

    private fun applySelected(holder: DayNightViewHolder, selected: Boolean) {
        holder.getSelectItem()?.isSelected = selected
    }

    fun getItemPadding() = itemPadding

    override fun getItem(position: Int): SettingDayNightData? {
        return items.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItemHeight() = itemHeight

    fun getItemWidth() = itemWidth

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any?>,
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (holder is DayNightViewHolder) {
            // Positions past the fixed list are skipped.
            val item = getItem(position) ?: return
            if (payloads.isEmpty()) {
                if (itemPadding != 0) {
                    holder.getSelectItem()?.setPadding(
                        itemPadding,
                        itemPadding,
                        itemPadding,
                        itemPadding
                    )
                }
                // Width and height are only written when both are set; for example, width 200 with
                // height 0 changes neither.
                if (itemWidth != 0 && itemHeight != 0) {
                    holder.getSelectItem()?.let { selectedImg ->
                        selectedImg.layoutParams?.width = itemWidth
                        selectedImg.layoutParams?.height = itemHeight
                    }
                }

                holder.getCoverImage()?.let {
                    ImageLoader.with(KwApp.getInstance())
                        .load(item.imgRid)
                        .options(getRequestOptions())
                        .into(it)
                }

                holder.getTitleView()?.text = item.title
                applyTheme(holder, position)
                applySelected(holder, selectedIndex == position)
            } else {
                // Payload 0 refreshes only the highlight and payload 1 only the colors; a merged
                // list holding both runs both.
                if (payloads.contains(0)) {
                    applySelected(holder, selectedIndex == position)
                }

                if (payloads.contains(1)) {
                    applyTheme(holder, position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_setting_day_night, parent, false)
        return DayNightViewHolder(view)
    }

    fun selectBySkinType(skinType: Int) {
        // The first card with a matching skin type is selected. An unknown type leaves the
        // selection and the rows unchanged.
        items.forEachIndexed { index, data ->
            if (data.skinType == skinType) {
                setSelectedIndex(index)
                return
            }
        }
    }

    fun setItemPadding(itemPadding: Int) {
        this.itemPadding = itemPadding
    }

    fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    fun setItemWidth(itemWidth: Int) {
        this.itemWidth = itemWidth
    }


    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        // Every row gets payload 0, so both the old and the new highlighted card are redrawn. An
        // index outside 0 to 3 clears the highlight everywhere.
        notifyItemRangeChanged(0, getItemCount(), 0)
    }

    data class SettingDayNightData(
        val title: String, @DrawableRes val imgRid: Int, val skinType: Int,
    )

    /**
     * Views are looked up once per inflated row. A missing id yields null, and every use above
     * goes through ?. so such a view is skipped.
     */
    class DayNightViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var selectItem = itemView.findViewById<View>(R.id.select_item)
        private var coverImage = itemView.findViewById<ImageView>(R.id.cover_img)
        private var titleView = itemView.findViewById<TextView>(androidx.media.R.id.title)

        fun getCoverImage() = coverImage
        fun getSelectItem() = selectItem
        fun getTitleView() = titleView
    }
}
