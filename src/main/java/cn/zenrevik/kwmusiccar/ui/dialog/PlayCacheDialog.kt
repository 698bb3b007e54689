/*
 * Builds a fixed-size prompt that offers to play cached tracks, with a cancel button, a play-now
 * button and a don't-remind toggle. All setup happens in the constructor: it computes the keys,
 * attaches a dismiss listener, inflates and themes the views, and logs a page-in statistic, so
 * constructing the dialog already records a page visit. Clicks go through onClick. The remind row
 * flips the check image's selected state, and both buttons read that state to decide whether to
 * store the remind key before cancelling. Every close passes through the dismiss listener, which
 * records the time and increments the show counter.
 */
package cn.zenrevik.kwmusiccar.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import logging.Logger
import app.activity.MusicUtils
import app.activity.PlayController
import app.activity.PlayCacheUtils
import app.skin.SkinManager
import stats.StatisticsReporter
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.log.sevicelevel.bean.PageLog
import cn.zenrevik.base.util.KwDate
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.unkeep.base.bean.PlayCacheType
import account.PlayerManager
import prefs.PreferenceStore
import prefs.CacheEventNames

/**
 * 功能：省流播放缓存提示弹窗，提供缓存播放入口。
 */
class PlayCacheDialog(context: Context) : KwBaseDialog(context, R.style.KwDialog), View.OnClickListener {
    private var bgView: View? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var subMessageView: TextView? = null
    private var remindLayout: LinearLayout? = null
    private var remindCheck: ImageView? = null
    private var remindView: TextView? = null
    private var negativeButton: TextView? = null
    private var positiveButton: TextView? = null

    /**
     * 功能：弹窗关闭次数计数key
     */
    private var dialogShowKey: String = ""

    /**
     * 功能：勾选不再提示时写入的key
     */
    private var remindKey: String = ""

    /**
     * These labels go to StatisticsReporter. playLogName is also handed to MusicUtils.setListPath
     * as the path of the list that gets played.
     */
    private val pageName = "车载6_0->省流播放弹窗"
    private val pageTitle = "省流播放弹窗"
    private val pageId = "CachePopup"
    private val cancelLogName = "车载6_0->省流播放弹窗->取消"
    private val playLogName = "车载6_0->省流播放弹窗->立即播放"
    private val TAG = "PlayCacheDialog"

    init {
        // Both keys are prefixed with KwDate().format() and fixed at construction, so every write from
        // this instance uses these values even if that prefix would differ later.
        remindKey = (KwDate().format() + PlayCacheUtils.INSTANCE.getDontRemindKey())
        dialogShowKey = (KwDate().format() + PlayCacheUtils.INSTANCE.getDailyCountKey())
        // Runs on every dismissal, including the ones caused by cancel() in both button handlers.
        // It stores the current time, then reads the counter under dialogShowKey (0 if absent) and
        // writes it back plus one, so a stored 2 becomes 3.
        setOnDismissListener { dialog: DialogInterface? ->
            PreferenceStore.putLong(
                "appconfig",
                "key_cache_dialog_show_time",
                System.currentTimeMillis(),
                false
            )
            val count: Int = PreferenceStore.getInt("appconfig", dialogShowKey, 0)
            PreferenceStore.putInt("appconfig", dialogShowKey, count + 1, false)
        }
        // The views are built during construction, so onRefresh and the click handlers have them
        // before show() is ever called.
        initViews()
        StatisticsReporter.logPageIn(PageLog.LogType.PageIn, pageTitle, pageName, null)
    }

    /**
     * 功能：初始化视图。
     */
    private fun initViews() {
        // Width and height come from dimension resources and are passed as layout params together
        // with the root view to setContentView below.
        val dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.x420)
        val dialogHeight = context.getResources().getDimensionPixelSize(R.dimen.x310)
        val params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(dialogWidth, dialogHeight)
        val rootView: View = View.inflate(context, R.layout.dialog_playcache, null)
        bgView = rootView.findViewById<View>(R.id.view_bg)
        titleView = rootView.findViewById<TextView>(R.id.tv_title)
        messageView = rootView.findViewById<TextView>(R.id.tv_message)
        subMessageView = rootView.findViewById<TextView>(R.id.tv_sub_message)
        remindLayout = rootView.findViewById<LinearLayout>(R.id.ll_remind)
        remindCheck = rootView.findViewById<ImageView>(R.id.check_remind)
        remindView = rootView.findViewById<TextView>(R.id.tv_remind)
        negativeButton = rootView.findViewById<TextView>(R.id.btn_negative)
        positiveButton = rootView.findViewById<TextView>(R.id.btn_positive)
        remindLayout?.setOnClickListener(this)
        negativeButton?.setOnClickListener(this)
        positiveButton?.setOnClickListener(this)
        setContentView(rootView, params)
        onRefresh()
    }

    /**
     * 功能：刷新主题。
     */
    override fun onRefresh() {
        // Night mode is read again on each call, so a later call restyles the views. Only the
        // negative button gets a themed background here; the positive button is not touched.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setBackgroundRes(R.drawable.shape_black_login_dialog_bg, bgView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.white), titleView)
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.deep_text_c1),
                messageView,
                subMessageView
            )
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.deep_text_c2),
                remindView,
                negativeButton
            )
            ViewUtils.setButtonBackground(R.drawable.bg_simple_black_button_left, negativeButton)
            ViewUtils.setImageRes(R.drawable.select_batch_operation_deep_selector, remindCheck)
        } else {
            ViewUtils.setBackgroundRes(R.drawable.shape_white_login_dialog_bg, bgView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), titleView)
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.shallow_text_c1),
                messageView,
                subMessageView
            )
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.shallow_text_c2),
                remindView,
                negativeButton
            )
            ViewUtils.setButtonBackground(R.drawable.bg_simple_white_button_left, negativeButton)
            ViewUtils.setImageRes(R.drawable.select_batch_operation_selector, remindCheck)
        }
    }

    /**
     * 功能：切换不再提示勾选状态。
     */
    private fun toggleRemindCheck() {
        if (remindCheck != null) {
            // This selected flag is the only record of the don't-remind choice. Nothing is
            // persisted until one of the two button handlers reads it.
            remindCheck!!.isSelected = !remindCheck!!.isSelected
        }
    }

    /**
     * 功能：处理取消按钮点击。
     */
    private fun onNegativeClick() {
        // The remind key is written only when the box is ticked, and only as true; unticking never
        // clears a value stored earlier.
        if (remindCheck!!.isSelected) {
            Logger.info(TAG, "勾选了不再提示:" + remindKey)
            PreferenceStore.putBoolean("appconfig", remindKey, true, false)
        }
        // cancel() ends in the dismiss listener set in init, so this close is also counted and
        // timestamped.
        cancel()
        val params = HashMap<String, String?>()
        params.put("EVENT_NAME", CacheEventNames.cancelEvent())
        params.put("page_id", pageId)
        StatisticsReporter.logEvent(cancelLogName, CacheEventNames.cancelEvent(), params)
    }

    /**
     * 功能：处理立即播放按钮点击。
     */
    private fun onPositiveClick() {
        if (remindCheck!!.isSelected) {
            Logger.info(TAG, "勾选了不再提示:" + remindKey)
            PreferenceStore.putBoolean("appconfig", remindKey, true, false)
        }
        cancel()
        val playList: MutableList<Music> =
            PlayerManager.getInstance().getCachedMusicList(PlayCacheType.TYPE_FREE_WITH_USER)
        MusicUtils.setListPath(playList,playLogName)
        PlayController.getInstance().replacePlaylistAndPlay(playList, 0)
        val params = HashMap<String, String?>()
        params.put("EVENT_NAME", CacheEventNames.playEvent())
        params.put("page_id", pageId)
        StatisticsReporter.logEvent(playLogName, CacheEventNames.playEvent(), params)
    }

    /**
     * 功能：处理按钮点击。
     */
    override fun onClick(v: View?) {
        // A null view maps to -1, which matches none of the ids below, so such a click does
        // nothing.
        val id = if (v == null) -1 else v.getId()
        if (id == R.id.ll_remind) {
            this.toggleRemindCheck()
        } else if (id == R.id.btn_negative) {
            this.onNegativeClick()
        } else if (id == R.id.btn_positive) {
            this.onPositiveClick()
        }
    }
}
