/*
 * A settings page that lists skin modes in a grid. Tapping an item switches the skin through
 * SkinManager and sends a tracking event. AutoFitGridManager reports a computed item width; from
 * it the page derives a 576:324 height and an image padding, pushes all three into the adapter and
 * redraws. On theme changes every item is rebound with payload 1.
 */
package cn.zenrevik.kwmusiccar.ui.fragment

import logging.Logger
import account.LyricManager
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.activity.AutoFitGridManager
import app.skin.SkinManager
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.base.util.MathUtils
import cn.zenrevik.kwmusiccar.ui.adapter.SettingDayNightAdapter
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.statistics.SourceType
import tracking.EventTracker

/**
 * The title comes from getTitleRes, which SettingTitleFragment reads in onViewCreated.
 */
class SettingDayNightFragment : SettingTitleFragment() {
    /**
     * Keys and fixed values for the parameter map sent by reportDayNightMode.
     */
    companion object {
        private const val KEY_PAGE_ID = "page_id"
        private const val KEY_ELEM_ID = "elem_id"
        private const val KEY_PAGE_STATUS = "page_status"
        private const val KEY_PAGE = "PAGE"
        private const val PAGE_ID = "DayNigntMode"
        private const val ELEM_ID = "day_nignt_mode"
    }

    private var recyclerView: RecyclerView? = null

    private var adapter: SettingDayNightAdapter? = null

    init {
        setContentLayoutId(R.layout.fragment_setting_day_night)
    }

    override fun getTitleRes(): Int? {
        return R.string.day_night_title
    }

    /**
     * Does nothing before onViewCreated has created the adapter, or when the list is empty.
     */
    override fun updateLoginState(isNightMode: Boolean) {
        super.updateLoginState(isNightMode)
        val dayNightAdapter = adapter ?: return
        val itemCount = dayNightAdapter.itemCount
        if (itemCount > 0) {
            dayNightAdapter.notifyItemRangeChanged(0, itemCount, 1)
        }
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        recyclerView = rootView.findViewById(R.id.rv_content)
        val newAdapter = SettingDayNightAdapter()
        newAdapter.selectBySkinType(SkinManager.skinModeType)
        // The tapped position is always marked selected. The skin changes only when the tapped
        // item's type differs from SkinManager.skinModeType, so tapping the current mode sends no
        // event.
        newAdapter.setOnItemClickListener { adapter, position ->
            val dayNightAdapter = adapter as? SettingDayNightAdapter ?: return@setOnItemClickListener
            dayNightAdapter.setSelectedIndex(position)
            val selectedData = dayNightAdapter.getItem(position)
                ?: return@setOnItemClickListener
            if (SkinManager.skinModeType == selectedData.skinType) {
                return@setOnItemClickListener
            }
            // LyricManager is told before setDeepMode so it runs ahead of the mode switch.
            LyricManager.getInstance().beforeSkinModeChange()
            SkinManager.getInstance().setDeepMode(selectedData.skinType)
            reportDayNightMode(selectedData.skinType, 1)
        }
        adapter = newAdapter

        val rvContent = recyclerView
        if (rvContent != null) {
            rvContent.adapter = newAdapter
            val rvPadding = getPaddingPx(R.dimen.day_night_item_width)
            val rvPaddingSpace = getPaddingPx(R.dimen.day_night_item_space)
            AutoFitGridManager(
                rvContent,
                rvPadding,
                rvPaddingSpace,
                rvPaddingSpace,
                { itemWidth ->
                    val itemHeight = calcItemHeight(itemWidth)
                    // The image padding is this dimension plus 3 px.
                    val paddingPx = getPaddingPx(R.dimen.day_night_adapter_padding)
                    val imagePadding = paddingPx + 3
                    applyItemSizes(itemWidth, itemHeight, imagePadding)
                }
            )
        }
        // Runs after the adapter is assigned so that updateLoginState can reach it.
        updateLoginState(SkinManager.getInstance().isNightMode())
    }

    // height for a 576:324 item of the given width
    private fun calcItemHeight(itemWidth: Int): Int {
        // For a 400 px width this gives 400 * 324 / 576 = 225, and any fraction is truncated by
        // toInt.
        return MathUtils.divide(itemWidth * 324f, 576f).toInt()
    }

    private fun getPaddingPx(resId: Int): Int {
        return DimenUtils.getDimen(context, resId, 100)
    }

    private fun reportDayNightMode(skinType: Int, pageStatus: Int) {
        val param = mutableMapOf<String, String>()
        param[KEY_PAGE_ID] = PAGE_ID
        param[KEY_ELEM_ID] = ELEM_ID
        param[KEY_PAGE_STATUS] = pageStatus.toString()
        // skinType 0, 1 and 2 map to the report values "2", "3" and "1"; any other type reports
        // "4".
        val assetSkinStatus = when (skinType) {
            0 -> "2"
            1 -> "3"
            2 -> "1"
            else -> "4"
        }
        param[KEY_PAGE] = assetSkinStatus
        // The event path is built from the inherited sourceType.
        val type = SourceType.makeSourceTypeWithRoot(sourceType)
        EventTracker.report(type.generatePath(), null, param)
    }

    /**
     * Sizes apply to every item, so the whole data set is rebound. Nothing happens if the adapter
     * does not exist yet.
     */
    private fun applyItemSizes(itemWidth: Int, itemHeight: Int, imagePadding: Int) {
        val adapter = adapter ?: return
        adapter.setItemWidth(itemWidth)
        adapter.setItemHeight(itemHeight)
        adapter.setItemPadding(imagePadding)
        adapter.notifyDataSetChanged()
        Logger.log("SettingDayNightFragment", "itemWidth:${adapter.getItemWidth()}, itemHeight:${adapter.getItemHeight()}, imagePadding:${adapter.getItemPadding()}")
    }
}
