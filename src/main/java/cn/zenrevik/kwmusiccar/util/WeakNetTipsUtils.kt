/*
 * Watches player events for playback stalls and, once the count reaches 3, either lowers the
 * current track's quality limit at once or shows a quality-downgrade prompt. Player callbacks add
 * to a shared block counter, and `handlePlayBlock` then applies its gates in order: trial track,
 * already lowest quality, automatic preference, minimum gap since the last prompt, once per day,
 * and a live activity. The prompt's confirm, dismiss and timeout paths set the shared
 * `todayShowAgain` flag, and `onDismiss` reads it to decide whether today's date is saved. Nothing
 * happens until `attach` registers the listener and supplies an activity, and `detach` reverses
 * both.
 */
package cn.zenrevik.kwmusiccar.util

import logging.DebugLog
import android.app.Activity
import app.player.event.EmptyPlayerListener
import report.EventReporter
import stats.StatisticsReporter
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.MusicList
import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.log.sevicelevel.bean.ServiceLevelLogBean
import cn.zenrevik.base.util.KwDate
import cn.zenrevik.base.util.MusicStateUtils
import event.EventBus
import event.EventKeys
import prefs.PreferenceStore
import account.PlayerManager
import java.lang.ref.WeakReference

object WeakNetTipsUtils {

    private const val TAG = "WeakNetTipsUtils"

    /**
     * Keeps the player listener registered at most once, however many times `attach` is called.
     */
    private var registered = false
    /**
     * Read in `onDismiss`: false means today's date is saved so the prompt stays hidden for the
     * rest of the day. Confirm sets it to the button choice, timeout sets it false, and recovery,
     * track removal and detach set it true.
     */
    private var todayShowAgain: Boolean = false
    /**
     * Count of stalls since the last prompt or track removal. Nothing here resets it on an
     * automatic downgrade, so each further stall runs the checks again.
     */
    private var blockCount = 0
    /**
     * Held weakly so this singleton does not keep a finished activity alive; the prompt is only
     * built while it still resolves.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Built lazily with the activity current at that moment and reused until `detach` clears it.
     */
    private var dialog: DialogImpl? = null

    private fun shouldDowngradeAutomatically(): Boolean {
        return PreferenceStore.getBoolean("", "key_weak_net_downgrade_play_quality_auto", false)
    }

    /**
     * Lowers the limit on the current track by one step and restarts playback so the new limit
     * takes effect. It returns quietly when there is no list, the index is out of range, or the
     * track is null.
     */
    private fun downgradeQualityPlay() {
        DebugLog.log(TAG, "downgradeQualityPlay start")
        val playList: MusicList? = PlayerManager.getPlayController().getNowPlayingList()
        if (playList == null) return
        val curIdx: Int = PlayerManager.getPlayController().getNowPlayingIndex()
        if (curIdx >= 0 && curIdx < playList.size()) {
            val curMusic: Music? = playList.getMusic(curIdx)
            DebugLog.log(TAG, "downgradeQualityPlay:$curMusic")
            if (curMusic == null) return
            val curLimitQuality: Int = MusicStateUtils.getQualityIndex(curMusic)
            // Any quality index above HIGHQUALITY's ordinal is capped to HIGHQUALITY; an index at
            // or below it drops to FLUENT.
            curMusic.setLimitQuality(
                if (curLimitQuality <= MusicQuality.HIGHQUALITY.ordinal) {
                    MusicQuality.FLUENT
                } else {
                    MusicQuality.HIGHQUALITY
                }
            )
            curMusic.setLimitQualityMode(Music.LimitQualityMode.DOWN_COMPATIBLE)
            // The track is marked locked here, and the listener's `onMusicRemoved` clears the mark
            // again.
            curMusic.locked = true

            DebugLog.log(
                TAG,
                "downgradeQualityPlay, cur:" + MusicQuality.values()[curLimitQuality] + " to " + curMusic.getLimitQuality() + ", music:" + curMusic.name + ", limitQualityMode:" + curMusic.getLimitQualityMode()
            )
            PlayerManager.getPlayHelper().setFlag(3)
            // Replays the same list and index from the current position, so the track continues at
            // the lower limit instead of starting over.
            PlayerManager.getPlayController().play(
                PlayerManager.getPlayController().getNowPlayingList(),
                PlayerManager.getPlayController().getNowPlayingIndex(),
                PlayerManager.getPlayController().getCurrentPos()
            )
        }
        DebugLog.log(TAG, "downgradeQualityPlay end")
    }

    private fun handlePlayBlock() {
        DebugLog.log(TAG, "handlePlayBlock, blockCount:$blockCount")
        // 播放卡顿达到3次，则弹窗或者主动降级一次音质
        if (blockCount >= 3 && PlayerManager.getPlayController().getNowPlayingMusic() != null) {
            // Trial-playable tracks are left alone, and the counter is not reset.
            if (PlayerManager.getPlayController().getNowPlayingMusic().isVipTrialPlayable()) {
                return
            }
            //当前为最低音质不做任何处理
            if (MusicStateUtils.getQualityIndex(PlayerManager.getPlayController().getNowPlayingMusic()) == MusicQuality.FLUENT.ordinal) {
                DebugLog.log(TAG, "already fluent quality")
                return
            }

            if (shouldDowngradeAutomatically()) {
                downgradeQualityPlay()
                DebugLog.log(TAG, "downgradeQualityPlay auto")
                return
            }

            // 距上次弹窗的间隔不足时不再弹窗
            val lastDialogTime: kotlin.Long =
                PreferenceStore.getLong("", "key_weak_net_tips_show_dialog_time", 0L)
            // Skipped while less than the stored gap has passed since the last prompt. The default
            // of 0 lets the very first prompt through.
            if (System.currentTimeMillis() - lastDialogTime < 10601000L) {
                DebugLog.log(TAG, "do not show by time")
                return
            }

            val lastShowDate: kotlin.String? =
                PreferenceStore.getString("", "key_weak_net_tips_show_date", "")
            val today: kotlin.String? = KwDate().toDateString()
            // 当天已弹窗或弹窗正在显示，不再重复弹窗
            if (today == lastShowDate || dialog?.isShowing == true) {
                DebugLog.log(
                    TAG,
                    "do not show duplicate, lastShowDate:$lastShowDate, today:$today, isShowing:" + dialog?.isShowing
                )
                return
            }
            val activity: Activity? = activityRef?.get()
            // Without a live activity the prompt cannot be built; the counter is kept, so the next
            // stall tries again.
            if (activity == null) {
                return
            }
            if (dialog == null) {
                dialog = DialogImpl(activity).apply {
                    setListener(object : DialogImpl.Callback {
                        // Saves the button choice in `todayShowAgain` for `onDismiss`, then
                        // reports the click with the checkbox state.
                        override fun onConfirm(clickPositive: kotlin.Boolean, checked: kotlin.Boolean) {
                            todayShowAgain = clickPositive
                            reportUserClick(
                                "USER_CLICK",
                                "音质降档提醒->" + (if (clickPositive) "立即切换" else "取消"),
                                "click_QualityPopWin_" + (if (clickPositive) "change" else "cancle"),
                                if (clickPositive) "立即切换" else "取消",
                                checked
                            )
                        }

                        override fun onDismiss(clickPositive: kotlin.Boolean, checked: kotlin.Boolean) {
                            DebugLog.log(
                                TAG,
                                "onDialogDismiss, clickPositive:$clickPositive, checked:$checked, todayShowAgain:$todayShowAgain"
                            )

                            // The checkbox state becomes the auto-downgrade preference, so later
                            // stalls skip the prompt and downgrade directly.
                            PreferenceStore.setBoolean(
                                "",
                                "key_weak_net_downgrade_play_quality_auto",
                                checked,
                                false
                            )

                            if (!todayShowAgain) {
                                // 记录今天已弹窗，当天不再弹出
                                PreferenceStore.setString(
                                    "",
                                    "key_weak_net_tips_show_date",
                                    KwDate().toDateString(),
                                    false
                                )
                            }

                            // Cleared after use, so a later dismiss that no confirm or recovery
                            // path has set counts as declined.
                            todayShowAgain = false
                            // 只有点击立即切换时才会去降级音质
                            if (clickPositive) {
                                applyQualityDowngrade()
                            }
                            // 清除超时任务
                            EventBus.getInstance().cancelTask(timeoutTask)
                        }
                    })
                }
            }
            // The dialog is reset because the same instance is reused. Showing it also resets the
            // counter and stores the show time used by the gap check.
            dialog?.reset()
            dialog?.show()
            blockCount = 0
            PreferenceStore.setLong(
                "",
                "key_weak_net_tips_show_dialog_time",
                System.currentTimeMillis(),
                false
            )

            // Cancelling first leaves only one timeout pending, even if the prompt is shown again.
            EventBus.getInstance().cancelTask(timeoutTask)
            // 10秒超时自动dismiss
            EventBus.getInstance().postDelayed(10 * 1000, timeoutTask)
            // DIALOG曝光埋点
            reportQualityPopEvent("PAGE_IN", "音质降档提醒", "exp_QualityPopWin")
            DebugLog.log(TAG, "show dialog")
        }
    }

    /**
     * Player callbacks that drive the stall logic. Each `onResumed` counts as one stall.
     */
    private val weakNetListener: EmptyPlayerListener = object : EmptyPlayerListener() {
        // 每次回调记一次卡顿
        override fun onResumed() {
            super.onResumed()
            onPlayBlock()
        }

        override fun onFinished() {
            super.onFinished()
            DebugLog.log(
                TAG,
                "WaitForBufferingFinish, dialog isShowing:" + dialog?.isShowing
            )
            // 弹窗期间恢复正常，取消超时定时，dismiss弹窗
            todayShowAgain = true
            dialog?.dismiss()
        }

        // 重置降档标识和卡顿计数，并关闭弹窗
        override fun onMusicRemoved(music: Music?) {
            super.onMusicRemoved(music)
            DebugLog.log(
                TAG,
                "realPlay:" + music?.name + ", quality:" + MusicQuality.values()[MusicStateUtils.getQualityIndex(
                    music
                )] + ", limitClearBarrier:" + music?.locked + ", dialog isShowing:" + dialog?.isShowing
            )
            // 弹窗期间恢复正常，取消超时定时，dismiss弹窗
            music?.locked = false

            blockCount = 0
            todayShowAgain = true
            dialog?.dismiss()
        }
    }

    /**
     * Closes an unanswered prompt. Because the flag is false, `onDismiss` saves today's date, just
     * as if the user had declined.
     */
    private val timeoutTask = object : EventBus.Task() {
        override fun call() {
            DebugLog.log(TAG, "dismiss when timeout")
            todayShowAgain = false
            dialog?.dismiss()
        }
    }

    private fun recordPlayBlock() {
        blockCount++
        handlePlayBlock()
    }

    /**
     * Builds a log bean whose content adds pipe-separated fields to the base content. For example,
     * a positive click appends `|elem_name:` followed by the button text and then `|ischoice:1`.
     * The bean goes to both the statistics and event reporters.
     */
    private fun reportQualityPopEvent(
        type: String,
        psrc: String,
        eventName: String,
        eleName: String? = null,
        choice: kotlin.Boolean? = null
    ) {
        val event = object : ServiceLevelLogBean() {
            override fun getLogType(): String {
                return type
            }

            override fun getContent(): String {
                val sb = StringBuilder(super.getContent())
                sb.append("|PSRC:$psrc")
                sb.append("|EVENT_NAME:$eventName")
                sb.append("|page_id:QualityPopWin")
                if (!eleName.isNullOrEmpty()) {
                    sb.append("|elem_name:$eleName")
                }

                choice?.let {
                    sb.append("|ischoice:" + if (it) "1" else "0")
                }
                return sb.toString()
            }
        }
        StatisticsReporter.sendLog(event)
        EventReporter.report(event)
    }

    private fun onPlayBlock() {
        recordPlayBlock()
    }

    /**
     * Call before stalls can be handled. Each call replaces the stored activity, but a prompt that
     * already exists keeps the activity it was built with.
     */
    fun attach(activity: Activity) {
        if (!registered) {
            EventBus.getInstance().attachMessage(EventKeys.PLAYER, weakNetListener)
            registered = true
        }
        activityRef = WeakReference(activity)
    }

    /**
     * Unregisters the listener and closes any prompt without saving the date. It also drops the
     * dialog so the next prompt is built with the next attached activity.
     */
    fun detach() {
        if (registered) {
            EventBus.getInstance().detachMessage(EventKeys.PLAYER, weakNetListener)
            registered = false
        }

        DebugLog.log(TAG, "detach, dialog isShowing:" + dialog?.isShowing)
        todayShowAgain = true
        dialog?.dismiss()
        dialog = null
    }


    /**
     * True only while a prompt instance exists and is on screen.
     */
    val isDialogShowing: kotlin.Boolean
        get() = dialog != null && dialog?.isShowing == true

    private fun reportUserClick(
        type: String,
        psrc: String,
        eventName: String,
        eleName: String,
        choice: kotlin.Boolean
    ) {
        reportQualityPopEvent(type, psrc, eventName, eleName, choice)
    }

    /**
     * Public way into the same downgrade that a confirmed prompt triggers.
     */
    fun applyQualityDowngrade() {
        downgradeQualityPlay()
    }

}
