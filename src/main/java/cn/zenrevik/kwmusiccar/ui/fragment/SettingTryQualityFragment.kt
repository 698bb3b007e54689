/*
 * Shows a quality-selection screen with two grids: a normal list of quality tiers and a high list
 * laid out as a single row. onViewCreated finds both RecyclerViews, setupAdapters fills them from
 * QualityOptions, and then click listeners check login, verification or binding before applying a
 * quality through DialogUtils. The two adapters share one selection: picking an item in either
 * grid clears the selection in the other and in its own list. Successful clicks are reported with
 * page status 1 and blocked ones with status 2. onAction toggles the SQ effect manager, sets a
 * matching quality and replays the current song.
 */
package cn.zenrevik.kwmusiccar.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.Callback
import app.adapter.HighQualityAdapter
import app.adapter.NormalQualityAdapter
import app.adapter.QualityItem

import app.activity.AutoFitGridManager
import app.activity.PlayController
import app.activity.QualityOptions
import app.activity.ResolutionUtils
import app.activity.ToastUtil
import app.activity.TrafficUtils

import app.skin.SkinManager

import app.vip.MusicStoreManager

import account.PlayerManager

import tracking.EventTracker

import prefs.PreferenceStore

import logging.Logger

import userinfo.UserInfoHelper

import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.util.ChargeUtils
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.base.util.MathUtils
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.ui.MainActivity
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.statistics.SourceType
import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant

import galaxy.GalaxyEffectSwitch

/**
 * Passed as the Callback listener to the normal adapter only; the high adapter gets no listener.
 */
class SettingTryQualityFragment : SettingTitleFragment(), Callback {
    companion object {
    }

    init {
        // Runs at construction, so the layout id is set before any view of this fragment exists.
        setContentLayoutId(R.layout.fragment_setting_try_quality)
    }

    /**
     * Both lists stay null until onViewCreated looks them up, which is why every access uses a
     * safe call.
     */
    private var qualityList: RecyclerView? = null
    private var hiQualityList: RecyclerView? = null

    private var qualityAdapter: NormalQualityAdapter? = null
    private var hiQualityAdapter: HighQualityAdapter? = null



    /**
     * Keeps a fixed width-to-height ratio for each screen class, and toInt truncates. For example,
     * width 382 in the default case gives 382*93.3/382 = 93.3, so 93. Width 59 under resolution
     * type 7 gives 12, and width 39 on a compact screen also gives 12.
     */
    private fun calcItemHeight(itemWidth: Int): Int {
        return (if (ResolutionUtils.getCurrentResolutionType() == 7) {
            MathUtils.divide(itemWidth * 12.0f, 59.0f)
        } else if (DeviceUtils.isCompactScreen()) {
            MathUtils.divide(itemWidth * 12.0f, 39.0f)
        } else {
            MathUtils.divide(itemWidth * 93.3f, 382.0f)
        }).toInt()
    }

    private fun createItemDecoration(size: Int, spacing: Int): RecyclerView.ItemDecoration {
        return GridItemDecoration(size, spacing)
    }

    override fun getTitleRes(): Int? {
        return R.string.try_quality_title
    }

    // 统一初始化 adapter
    private fun setupAdapters() {
        qualityAdapter = NormalQualityAdapter().apply {
            setListener(this@SettingTryQualityFragment)
        }
        hiQualityAdapter = HighQualityAdapter()

        val normal = QualityOptions.INSTANCE.buildQualityItems(true)
        val other = QualityOptions.INSTANCE.otherQualityItems

        if (normal != null && normal.isNotEmpty()) {
            qualityList?.adapter = qualityAdapter
            qualityAdapter?.setItems(normal)
        }

        if (other != null && other.isNotEmpty()) {
            // The span count equals the item count, so three high items make three columns in one
            // row.
            setViewSize(hiQualityList, other.size)
            hiQualityList?.adapter = hiQualityAdapter
            hiQualityAdapter?.setItems(other)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        qualityList = view.findViewById(R.id.rv_quality)
        hiQualityList = view.findViewById(R.id.rv_high_quality)

        setupAdapters()  // 初始化 adapter 和数据

        // The lambda's own it is the item width computed by AutoFitGridManager, not the
        // RecyclerView. Both width and height are pushed to the adapter before it binds.
        qualityList?.let {
            // 因为布局区域 382 ，所以直接固定宽度
            AutoFitGridManager(it, DimenUtils.getDimen(context, R.dimen.x382, 382), DimenUtils.getDimen(context, R.dimen.x27, 27), DimenUtils.getDimen(context, R.dimen.x27, 27), {
                qualityAdapter?.setItemWidth(it)
                qualityAdapter?.setItemHeight(calcItemHeight(it))
            }, null, 2, 3)
        }

        // The SQ effect is closed and the monthly traffic records are cleared on every QualityItem
        // click, even when a gate below later blocks the change. Only values above the HIGHQUALITY
        // ordinal are gated.
        qualityAdapter?.setOnItemClickListener { adapter, position ->
            val item = adapter.getItem(position)
            if (item is QualityItem) {
                // 关闭 SQ 音效
                PlayerManager.getSqEffectManager().close()
                // 点击后清除月流量统计
                TrafficUtils.clearMonthlyRecords()
                val value = item.quality
                if (value > MusicQuality.HIGHQUALITY.ordinal) {
                     // The login gate only applies when the appconfig flag is on. Otherwise an
                     // unverified user falls through to the charge gate.
                     if (!UserInfoHelper.isLoggedIn() && PreferenceStore.getBoolean("appconfig", "key_open_login_quality", false)) {
                        DialogUtils.showLoginDialog(activity)
                        ToastUtil.postToastForced("登录后就可以试听了~")
                        reportQualityClick(value, 2)
                        return@setOnItemClickListener
                    }
                    if (!UserInfoHelper.isVerified()) {
                        // HIRES is tested first, so a value at or above both thresholds gets the
                        // HRQ entry. A value at or above LOSSLESS but below HIRES gets the SQ
                        // entry, and anything lower gets the HQ entry.
                        val entry = when {
                            value >= MusicQuality.HIRES.ordinal -> {
                                "tonequality_HRQ_use"
                            }

                            value >= MusicQuality.LOSSLESS.ordinal -> {
                                "tonequality_SQ_use"
                            }

                            else -> {
                                "tonequality_HQ_use"
                            }
                        }
                        if (activity!=null) {
                            DialogUtils.showChargeDialog(activity, null, MusicChargeConstant.MusicChargeEntrance.SINGLE_LISTEN, entry)
                        }
                        reportQualityClick(value, 2)
                        return@setOnItemClickListener
                    }
                }
                // Clicking an already selected item changes nothing, but the refresh below still
                // runs. A new pick clears both grids, marks this item and applies the quality.
                if (!item.selected) {
                    hiQualityAdapter?.clearSelection()
                    qualityAdapter?.setAllSelected(false)
                    item.selected = true
                    DialogUtils.applyUltimateQuality(item.quality)
                    reportQualityClick(value, 1)
                }
                adapter.notifyDataSetChanged()
            }
        }

        // The gate passes if the user is bound or the current song is in the music store. A null
        // current song counts as not in the store.
        hiQualityAdapter?.setOnItemClickListener { adapter, position ->
            val item = adapter.getItem(position)
            if (item is QualityItem) {
                // 关闭 SQ 音效
                PlayerManager.getSqEffectManager().close()
                // 点击后清除月流量统计
                TrafficUtils.clearMonthlyRecords()
                val musicInfo = PlayerManager.getPlayManager().getCurMusic()
                val value = item.quality
                val inStore = musicInfo != null && MusicStoreManager.getInstance().contains(musicInfo.musicRid)
                if (!UserInfoHelper.isBound() && !inStore) {
                     ChargeUtils.openChargePage(MainActivity.getActiveInstance(), "tonequality_ZP_use",false)
                    reportQualityClick(value, 2)
                    return@setOnItemClickListener
                }
                // Unlike the normal grid, this grid redraws before the quality is applied, so the
                // new selection shows even while a confirm dialog is pending.
                if (!item.selected) {
                    qualityAdapter?.clearSelection()
                    hiQualityAdapter?.setAllSelected(false)
                    item.selected = true
                    adapter.notifyDataSetChanged()
                    Logger.info("SettingTryQualityFragment", "clickQuality$value")

                    // Both branches differ only in the apply call: quality 10000 goes through
                    // applyQualityWithCallback(null), and the others go through
                    // applyUltimateQuality. TextUtils.isEmpty treats a null effect name as empty,
                    // so no dialog is shown in that case.
                    if (value == 10000) {
                        val isSwitch = PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false)
                        if (isSwitch) {
                            val galaxyEffect = PreferenceStore.getString("appconfig", "key_galaxy_effect_name", null)
                            if (!TextUtils.isEmpty(galaxyEffect)) {
                                DialogUtils.showConfirmDialog(context, KwApp.getInstance().getString(R.string.dialog_title), KwApp.getInstance().getString(
                                    R.string.change_galaxy_to_zp_quality_tips), KwApp.getInstance().getString(R.string.i_know), { dialog, which ->
                                    val localEffect = GalaxyEffectSwitch()
                                    // Inside the dialog's button callback, the galaxy effect is
                                    // closed before the quality is applied, and the click is
                                    // reported only here.
                                    localEffect.setClosed(true)
                                    dialog.dismiss()
                                    adapter.notifyDataSetChanged()
                                    DialogUtils.applyQualityWithCallback(null)
                                    reportQualityClick(value, 1)
                                })
                                // Returning skips the report at the end, so a click that went
                                // through the dialog is reported once, from its callback.
                                return@setOnItemClickListener
                            } else {
                                DialogUtils.applyQualityWithCallback(null)
                            }

                        } else {
                            DialogUtils.applyQualityWithCallback(null)
                        }
                    } else {
                        val isSwitch = PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false)
                        if (isSwitch) {
                            val galaxyEffect = PreferenceStore.getString("appconfig", "key_galaxy_effect_name", null)
                            if (!TextUtils.isEmpty(galaxyEffect)) {
                                DialogUtils.showConfirmDialog(context, KwApp.getInstance().getString(R.string.dialog_title), KwApp.getInstance().getString(
                                    R.string.change_galaxy_to_zp_quality_tips), KwApp.getInstance().getString(R.string.i_know), { dialog, which ->
                                    val localEffect = GalaxyEffectSwitch()
                                    localEffect.setClosed(true)
                                    dialog.dismiss()
                                    adapter.notifyDataSetChanged()
                                    DialogUtils.applyUltimateQuality(item.quality)
                                    reportQualityClick(value, 1)
                                })
                                return@setOnItemClickListener
                            } else {
                                DialogUtils.applyUltimateQuality(item.quality)
                            }
                        } else {
                            DialogUtils.applyUltimateQuality(item.quality)
                        }
                    }
                    // Reached only on the direct paths that applied the quality without a dialog.
                    reportQualityClick(value, 1)
                }
            }
        }

        // Forces both grids to redraw once the adapters and listeners are in place.
        updateLoginState(SkinManager.getInstance().isNightMode())
    }

    /**
     * Splits the spacing so that outer columns get no outer inset. With spacing 32 and 3 spans,
     * column 0 gets (0,16), column 1 gets (16,16) and column 2 gets (16,0), so each gap between
     * neighbours is 32. A span count of 1 or less adds no offsets.
     */
    class GridItemDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (spanCount <= 1) return

            val position = parent.getChildAdapterPosition(view)
            val column = MathUtils.mod(position, spanCount)


            if (column == 0) {
                outRect.left = 0
                outRect.right = spacing / 2
            } else if (column == spanCount - 1) {
                outRect.left = spacing / 2
                outRect.right = 0
            } else {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }

        }
    }

    /**
     * The map is a LinkedHashMap, so the keys keep their insertion order. Callers pass page status
     * 1 when a quality was applied and 2 when a gate blocked it. The path is rooted at the
     * fragment's sourceType.
     */
    private fun reportQualityClick(quality: Int, pageStatus: Int) {
        val ext: MutableMap<String, String> = LinkedHashMap()
        ext["page_id"] = "Quality"
        ext["elem_id"] = "quality"
        ext["QUALITY"] = quality.toString()
        ext["page_status"] = pageStatus.toString()
        val type = SourceType.makeSourceTypeWithRoot(sourceType)
        EventTracker.report(type.generatePath(), null, ext)
    }

    /**
     * Every item takes one span, so the span count passed in decides how many items share the
     * single row. Vertical scrolling is turned off so the grid never scrolls on its own. The
     * spacing falls back to 32 when the x18 dimension is not resolved.
     */
    private fun setViewSize(view: RecyclerView?, it: Int) {
        Logger.info("SettingTryQualityFragment", "setViewSize: $it")
        val gridLayoutManager = object : GridLayoutManager(context, it) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        })
        val itemDecoration = createItemDecoration(it, DimenUtils.getDimen(context, R.dimen.x18, 32))
        view?.layoutManager = gridLayoutManager
        view?.addItemDecoration(itemDecoration)
    }

    /**
     * After the base class handles the state change, both lists are rebound so their items can
     * redraw for the new state.
     */
    override fun updateLoginState(isLogin: Boolean) {
        super.updateLoginState(isLogin)
        // 重新刷新列表
        qualityAdapter?.notifyDataSetChanged()
        hiQualityAdapter?.notifyDataSetChanged()
    }

    // 切换 SQ 音效开关，并按新品质重新播放当前歌曲
    override fun onAction() {
        // isVip holds the state from before the toggle, and the log compares it with the state
        // afterwards. When the effect is open, it is closed and the quality drops to LOSSLESS.
        // When it is closed and the user is not bound, the VIP page opens and nothing else
        // changes. Otherwise the quality is set to PERFECT and the effect is opened.
        val isVip= PlayerManager.getSqEffectManager().isOpen()
        if (isVip) {
            PlayerManager.getSqEffectManager().close()
            PlayController.getInstance().setQuality(MusicQuality.LOSSLESS.ordinal)
        } else {
            if (!UserInfoHelper.isBound()) {
                ChargeUtils.openVipPage(
                    MainActivity.getActiveInstance(),
                    "supervipcontent_vipsong_SQ"
                )
                return
            }
            PlayController.getInstance().setQuality(MusicQuality.PERFECT.ordinal)
            PlayerManager.getSqEffectManager().open()
        }
        Logger.info("SettingTryQualityFragment","switchSqEffect isOpen: $isVip, new:${PlayerManager.getSqEffectManager().isOpen()}")
        PlayerManager.getEffectManager().refresh(3)

        // Replays the current song so the new quality and effect take hold. Without a current
        // song, only the log entry is written.
        val curMusic = PlayerManager.getPlayManager().getCurMusic()
        if (curMusic != null) {
            PlayController.getInstance().playMusic(curMusic)
        } else {
            Logger.error("SettingTryQualityFragment","switchSqEffect curMusic null")
        }
        // Passing payload 2 reaches the adapter's payload-aware bind for every row instead of a
        // full rebind.
        qualityAdapter?.notifyItemRangeChanged(0, qualityAdapter?.itemCount ?: 0, 2)
    }

}
