/*
 * Watches monthly mobile-data usage from VolumeCalculator and reacts when it crosses thresholds
 * kept in PreferenceStore. There are three reactions: a repeating usage toast, a one-time switch
 * to the locally cached playlist after a voice tip, and a one-time drop to high quality. Limits
 * are stored per type and month under keys like "$type-$currentMonth", while monthly locks and
 * saved qualities go under the key helpers. All of these keys use month strings fixed when the
 * object is first initialized. The voice tip path shares voiceTipPlaying with its callbacks and
 * the timeout and copies it to the player, and resetUserQuality reads back what showQualityToast
 * saved for the previous month.
 */
package app.activity

import account.PlayerManager
import android.media.MediaPlayer
import android.view.View
import cn.zenrevik.application.App
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.bean.PlayCacheStrategy
import cn.zenrevik.base.util.QualityFactory
import cn.zenrevik.base.util.VolumeCalculator
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.ui.fragment.ProvincialTrafficFragment
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.unkeep.base.bean.PlayCacheType
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import logging.Logger
import event.EventBus
import navigation.NavManager
import prefs.PreferenceStore

object TrafficUtils {
    private const val TAG = "TrafficUtils"
    // 默认流量限额
    private val DEFAULT_LIMIT = 1.0f
    /**
     * Fallback step for showTrafficToast when the configured step is zero or negative.
     */
    private var defaultLimitMb = 1

    /**
     * Type codes form the first part of limit keys and decide which monthly lock
     * saveUserLimitTraffic clears.
     */
    private const val TYPE_QUALITY = 1
    private const val TYPE_PLAY_CACHE = 2

    // 语音提示是否正在播放
    private var voiceTipPlaying: Boolean = false
    // 是否需要提示切换音质
    private var qualityToastPending: Boolean = false

    private const val TOAST_DURATION = 5000

    // 上次流量toast时间
    private var lastTrafficToastTime: Long = 0

    // 最小提示间隔
    private const val MIN_TOAST_INTERVAL = 10 * 1000L

    private var today = ""
    private var monthStart = ""

    private var currentMonth = ""
    private var nextMonth = ""

    // 保存的key
    private const val PLAY_CACHE_TOAST_KEY = "play_cache_toast"
    private const val TRAFFIC_TOAST_KEY = "traffic_toast"
    private const val QUALITY_TOAST_KEY = "show_low_quality_toast"
    private const val QUALITY_KEY = "quality"

    private const val MIN_LOCAL_SONG_COUNT = 3

    /**
     * Usage step between traffic toasts, read from the traffic config in init.
     */
    private var trafficLimitMb = 0

    /**
     * Runs once, on first use of the object, so currentMonth and nextMonth stay fixed for the life
     * of the process even after the calendar month changes.
     */
    init {
        val sdf = SimpleDateFormat("yyyy")
        val sdf2 = SimpleDateFormat("MM")
        val sdf3 = SimpleDateFormat("dd")

        val calendar = Calendar.getInstance()
        val year = sdf.format(calendar.time)
        val month = sdf2.format(calendar.time)
        val day = sdf3.format(calendar.time)

        today = "$year-$month-$day"
        monthStart = "$year-$month-01"
        currentMonth = "$year-$month"
        nextMonth = getNextMonth(currentMonth)
        trafficLimitMb =  PlayerManager.getConfig().getTrafficConfig().getToastStepMb()
    }

    /**
     * Adds one month through Calendar, so a December value rolls into January of the next year;
     * input that cannot be parsed is returned unchanged.
     */
    private fun getNextMonth(month: String): String {
        val sdf = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        try {
            val date = sdf.parse(month)
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.MONTH, 1)
            return sdf.format(calendar.time)
        } catch (e: Exception) {
            e.printStackTrace()
            return month
        }
    }

    /**
     * Works like getNextMonth but goes one month back; resetUserQuality and clearMonthlyRecords
     * use it to reach last month's saved quality.
     */
    private fun getPreviousMonth(month: String): String {
        val sdf = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        try {
            val date = sdf.parse(month)
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.MONTH, -1)
            return sdf.format(calendar.time)
        } catch (e: Exception) {
            e.printStackTrace()
            return month
        }
    }

    fun getTag(): String = TAG

    /**
     * playVoiceTip and its callbacks also set this flag, and the timeout task reads it to tell
     * whether the tip has already ended.
     */
    fun setVoiceTipPlaying(playing: Boolean) {
        voiceTipPlaying = playing
    }

    fun isVoiceTipPlaying(): Boolean = voiceTipPlaying

    /**
     * While either this switch or the quality switch is on, showTrafficToast shows nothing.
     */
    fun isPlayCacheTrafficOpen(): Boolean {
        return PreferenceStore.getBoolean("appconfig", "key_play_cache_traffic", false)
    }

    fun setPlayCacheTraffic(isOpen: Boolean) {
        PreferenceStore.setBoolean("appconfig", "key_play_cache_traffic", isOpen, false)
    }

    fun isQualityTrafficOpen(): Boolean {
        return PreferenceStore.getBoolean("appconfig", "key_quality_traffic", false)
    }

    fun setQualityTraffic(isOpen: Boolean) {
        PreferenceStore.setBoolean("appconfig", "key_quality_traffic", isOpen, false)
    }

    fun setQualityToastPending(pending: Boolean) {
        qualityToastPending = pending
    }

    fun getTypeQuality(): Int = TYPE_QUALITY
    fun getTypePlayCache(): Int = TYPE_PLAY_CACHE

    /**
     * Limits are multiplied by 1024 and compared with the volume from VolumeCalculator. With
     * limitTraffic 2.0 and usage 3000, 3000 >= 2048, so the value is saved for next month and this
     * month goes back to DEFAULT_LIMIT. With usage 1000 the value applies at once, and the type's
     * monthly lock is cleared so its reaction can fire again.
     */
    fun saveUserLimitTraffic(limitTraffic: Float, type: Int) {
        val reserveLimitKey: String
        if (VolumeCalculator.getVolume() >= limitTraffic * 1024) {
            // 已经超过用户设置的限额，下个月生效
            ToastUtil.show("已保存，次月生效")
            val nextLimitKey = "$type-$nextMonth"
            PreferenceStore.setFloat("appconfig", nextLimitKey, limitTraffic, false)

            // 本月限额重置为默认值
            reserveLimitKey = "$type-$currentMonth"
            PreferenceStore.setFloat("appconfig", reserveLimitKey, DEFAULT_LIMIT, false)
        } else {
            // 未超过限额，更新value直接生效
            val key = "$type-$currentMonth"
            ToastUtil.show("已保存")

            // 本月限额直接生效，下月重置为默认值
            PreferenceStore.setFloat("appconfig", key, limitTraffic, false)
            reserveLimitKey = "$type-$nextMonth"
            PreferenceStore.setFloat("appconfig", reserveLimitKey, DEFAULT_LIMIT, false)

            // Any type other than TYPE_QUALITY takes the play-cache branch.
            if (type == TYPE_QUALITY) {
                // 修改了流量设置 清除当月降品记录，关闭不清除的话，即使满足条件也不会触发降品
                val hasShowLowQualityKey = getQualityToastKey(currentMonth)
                PreferenceStore.setBoolean("appconfig", hasShowLowQualityKey, false, false)
                Logger.info(TAG, "重置 降品toast 记录 key:$hasShowLowQualityKey")
            } else {
                // 清除播放本地的toast记录
                val playCacheToastKey = getPlayCacheToastKey(currentMonth)
                PreferenceStore.setBoolean("appconfig", playCacheToastKey, false, false)
                Logger.info(TAG, "重置 播放本地toast 记录")
            }
        }
        Logger.info(TAG, "saveUserLimitTraffic:$limitTraffic,key:$reserveLimitKey")
    }

    fun showTrafficToast() {
        if (isQualityTrafficOpen() || isPlayCacheTrafficOpen()) {
            Logger.info(TAG, "showTrafficToast useTraffic return by open")
            return
        }

        val currentTime = Date().time
        if (currentTime - lastTrafficToastTime < MIN_TOAST_INTERVAL) {
            return
        }

        // The time is recorded before the usage check, so every call within the next 10 seconds
        // returns early, whether a toast was shown or not.
        lastTrafficToastTime = currentTime

        if (trafficLimitMb <= 0) {
            trafficLimitMb = defaultLimitMb
        }

        val useTraffic = VolumeCalculator.getVolume()
        val toastKey = "$TRAFFIC_TOAST_KEY-$currentMonth"
        // Usage at the last toast this month, or DEFAULT_LIMIT if there has been no toast yet.
        val lastVolume = PreferenceStore.getFloat("appconfig", toastKey, DEFAULT_LIMIT)
        // Example: with step 1, last 1.0 and usage 1500, 1499 > 1024, so the toast shows 1.5
        // (1500/1024 with one decimal) and 1500 becomes the new baseline; the next toast needs
        // usage above 2524.
        if (useTraffic - lastVolume > trafficLimitMb * 1024) {
            Logger.info(TAG, "showTrafficToast useTraffic：$useTraffic")

            val showTraffic = DecimalFormat("#.0").format((useTraffic / 1024.0f)).toString()

            PreferenceStore.setFloat("appconfig", toastKey, useTraffic, false)
            ToastUtil.showCustomToast(
                TOAST_DURATION,
                KwApp.getInstance().getString(R.string.traffic_limit_toast,  showTraffic),
            ) {
                // Tapping the toast opens ProvincialTrafficFragment.
                onTrafficToastClick(it)
            }
        }
    }

    private fun onTrafficToastClick(it: View) {
        // 流量提示
        NavManager.navigateToFragment(ProvincialTrafficFragment::class.java)
    }

    fun getQualityToastKey(month: String): String {
        // The key holds a literal "$-" between prefix and month, because Kotlin treats a $ that is
        // not followed by a name as plain text.
        return QUALITY_TOAST_KEY + "$-" + month
    }

    fun getPlayCacheToastKey(month: String): String {
        return PLAY_CACHE_TOAST_KEY + "$-" + month
    }

    private fun getQualityKey(month: String): String {
        return QUALITY_KEY + "$-" + month
    }

    /**
     * Returns the current month's stored limit times 1024, or 1024 when no limit is saved.
     */
    fun getMonthLimit(type: Int): Float {
        val currentKey = "$type-$currentMonth"
        val limitTraffic = PreferenceStore.getFloat("appconfig", currentKey, DEFAULT_LIMIT)
        Logger.info(TAG, "getMonthLimit key:$currentKey,limitTraffic:$limitTraffic")
        return if (limitTraffic == DEFAULT_LIMIT) {
            limitTraffic * 1024
        } else {
            limitTraffic * 1024
        }
    }

    /**
     * Returns the stored limit without scaling; a non-positive value for this month falls back to
     * next month's value, then to DEFAULT_LIMIT.
     */
    fun getLimit(type: Int): Float {
        val currentKey = "$type-$currentMonth"
        val limitTraffic = PreferenceStore.getFloat("appconfig", currentKey, DEFAULT_LIMIT)
        return if (limitTraffic > 0) {
            limitTraffic
        } else {
            val nextKey = "$type-$nextMonth"
            val lastLimitTraffic = PreferenceStore.getFloat("appconfig", nextKey, DEFAULT_LIMIT)
            if (lastLimitTraffic > 0) {
                lastLimitTraffic
            } else {
                DEFAULT_LIMIT
            }
        }
    }

    /**
     * 非wifi播放本地缓存音乐。每月只触发一次，且保证本地缓存歌曲数量充裕
     */
    fun changeToPlayLocal(): Boolean {
        // The gates run in order: the switch is on, usage reaches the play-cache limit, there is
        // no lock this month, and the cache list has more than MIN_LOCAL_SONG_COUNT songs, so 3
        // cached songs are too few and 4 are enough.
        if (!isPlayCacheTrafficOpen()) {
            Logger.info(TAG, "changeToPlayLocal return by close")
            return false
        }

        val settingPlayCacheLimit = getMonthLimit(TYPE_PLAY_CACHE)
        val useTraffic = VolumeCalculator.getVolume()

        if (useTraffic < settingPlayCacheLimit) {
            Logger.info(TAG, "changeToPlayLocal return by 没有达到流量阈值 useTraffic：$useTraffic,settingPlayCacheLimit:$settingPlayCacheLimit")
            return false
        }
        val key = getPlayCacheToastKey(currentMonth)
        val hasLock = PreferenceStore.getBoolean("appconfig", key, false)
        if (hasLock) {
            Logger.info(TAG, "changeToPlayLocal return by 本月已经提示过了")
            return false
        }

        val playCacheSongs = PlayerManager.getPlayCache().getMusicList(PlayCacheType.TYPE_FREE_WITH_USER)
        if (playCacheSongs == null) {
            return false
        }
        if (playCacheSongs.size <= MIN_LOCAL_SONG_COUNT) {
            Logger.info(TAG, "changeToPlayLocal false by num < 3")
            return false
        }

        Logger.info(TAG, "changeToPlayLocal  执行 播放缓存列表逻辑 useTraffic：$useTraffic,settingPlayCacheLimit:$settingPlayCacheLimit")

        // The lock is written before the tip plays, so later calls this month return false, even
        // while the tip is still playing.
        PreferenceStore.setBoolean("appconfig", key, true, false)

        playVoiceTip(playCacheSongs)
        return true
    }

    private fun playVoiceTip(info: List<Music>) {
        Logger.info(TAG, "语音提示log VIP试听 playVoiceTip:")
        voiceTipPlaying = true
        // Every change to the flag in this method and its callbacks is copied to the player.
        PlayerManager.getPlayer().setVoiceTipPlaying(voiceTipPlaying)
        val mediaPlayer = MediaPlayer()
        try {
            KwApp.getInstance().assets.openFd("traffic.mp3").use { afd ->
                mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            // Completion, error, the timeout and the catch block each clear the flag and call
            // playLocalCacheList, so the cached list starts however the tip ends.
            mediaPlayer.setOnCompletionListener { mp: MediaPlayer? ->
                mp?.setOnCompletionListener(null)
                mp?.release()

                Logger.info(TAG, "语音提示log VIP试听 playVoiceTip onCompletion")
                voiceTipPlaying = false
                PlayerManager.getPlayer().setVoiceTipPlaying(voiceTipPlaying)

                playLocalCacheList(info)
            }

            mediaPlayer.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
                Logger.info(TAG, "语音提示log VIP试听 playVoiceTip onError")
                voiceTipPlaying = false
                PlayerManager.getPlayer().setVoiceTipPlaying(voiceTipPlaying)

                playLocalCacheList(info)

                mp?.release()
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the list is not started twice.
                true
            }

            mediaPlayer.setOnPreparedListener { mp: MediaPlayer? ->
                Logger.info(TAG, "语音提示log VIP试听 playVoiceTip onPrepared")
                mp?.start()
            }

            mediaPlayer.prepareAsync()

            // 语音提示超时兜底
            EventBus.getInstance().runDelayed(10000, object : EventBus.Task() {
                override fun call() {
                    Logger.info(TAG, "语音提示log VIP试听 playVoiceTip asyncRun voiceComplete:${isVoiceTipPlaying()}")
                    if (isVoiceTipPlaying()) {
                        setVoiceTipPlaying(false)
                        PlayerManager.getPlayer().setVoiceTipPlaying(isVoiceTipPlaying())
                        mediaPlayer.release()
                        playLocalCacheList(info)
                    }
                }
            })
        } catch (e: Exception) {
            Logger.info(TAG, "语音提示log VIP试听 playVoiceTip IOException")
            Logger.e(TAG, " m:playVoiceTip ", e)
            voiceTipPlaying = false
            PlayerManager.getPlayer().setVoiceTipPlaying(voiceTipPlaying)
            mediaPlayer.release()
            playLocalCacheList(info)
        }
    }

    private fun playLocalCacheList(info: List<Music>) {
        Logger.info(TAG, "语音提示log complete to playLoca")

        val msg = App.getInstance().resources.getString(R.string.play_cache_traffic_toast)
        ToastUtil.show(msg)
        // Replaces the playlist with the cached songs and starts playing at index 0.
        PlayController.getInstance().replacePlaylistAndPlay(info, 0)
    }

    /**
     * Ends in one of three ways: a pending quality-change toast, an early return at any failed
     * gate, or a drop to HIGHQUALITY that happens once per month.
     */
    fun showQualityToast() {
        if (!isQualityTrafficOpen()) {
            Logger.info(TAG, "showQualityToast return 降品开关没有开")
            return
        }

        val music = PlayerManager.getPlayer().getCurrentMusic()
        if (music == null) {
            Logger.info(TAG, "showQualityToast return music null")
            return
        }

        // If the pending flag is set but the quality is not above PERFECT, the flag stays set and
        // the downgrade checks still run.
        if (qualityToastPending) {
            // 判断当前实际音质大于最高品质，使用弹窗
            val realQUality = PlayerManager.getQualitySettings().getQuality()
            if (realQUality > MusicQuality.PERFECT.ordinal) {
                val qualityEntity = QualityFactory.fromValue(realQUality)
                val tipToast = KwApp.getInstance().resources.getString(R.string.change_quality, qualityEntity.getDisplayName())

                ToastUtil.show(tipToast)
                setQualityToastPending(false)
                Logger.info(TAG, "showQualityToast return by 切换音质toast")
                return
            }
        }

        val settingQualityLimit = getMonthLimit(TYPE_QUALITY)
        val useTraffic = VolumeCalculator.getVolume()
        // Uses the same 1024 scaling as the play-cache check: a saved limit of 3.0 means the check
        // passes from usage 3072.
        if (useTraffic < settingQualityLimit) {
            Logger.info(TAG, "showQualityToast return by 没有达到降品阈值 useTraffic：$useTraffic,settingQualityLimit:$settingQualityLimit")
            return
        }

        val key = getQualityToastKey(currentMonth)

        val hasLock = PreferenceStore.getBoolean("appconfig", key, false)
        if (hasLock) {
            Logger.info(TAG, "showQualityToast return by has show hasShowLowQuality:$key")
            return
        }

        val realQUality = PlayerManager.getQualitySettings().getQuality()
        // Ordinals are compared directly, so only qualities whose ordinal is above HIGHQUALITY get
        // lowered.
        if (realQUality <= MusicQuality.HIGHQUALITY.ordinal) {
            Logger.info(TAG, "showQualityToast return by 音质已经是高品及以下了 不需要降品")
            return
        }

        // A current song with reservedFlag set keeps its quality.
        if (music.reservedFlag) {
            Logger.info(TAG, "showQualityToast return by 播放的是缓存列表")
            return
        }

        Logger.info(TAG, "showQualityToast 执行了降品播放逻辑 useTraffic：$useTraffic,settingQualityLimit:$settingQualityLimit")
        PlayerManager.getQualitySettings().setQuality(MusicQuality.HIGHQUALITY.ordinal)
        PlayerManager.getQualitySettings().setPlayCacheStrategy(PlayCacheStrategy.TYPE_USER_FIRST.ordinal)
        // The current song is played again after the quality and cache strategy change, and the
        // month is locked only after the toast.
        PlayController.getInstance().playMusic(PlayerManager.getPlayer().getCurrentMusic())

        val msg = App.getInstance().resources.getString(R.string.quality_traffic_toast)
        ToastUtil.show(msg)

        PreferenceStore.setBoolean("appconfig", key, true, false)
        val key2 = getQualityKey(currentMonth)
        // Saves the quality from before the drop under this month's key, and resetUserQuality
        // reads it back in the next month through getPreviousMonth.
        PreferenceStore.setInt("appconfig", key2, realQUality, false)
        Logger.info(TAG, "resetUserQuality save key:$key2,quality:$realQUality")
    }

    fun resetUserQuality() {
        // 用上月降品前保存的音质重置
        val lastMonthKey = getQualityKey(getPreviousMonth(currentMonth))
        val lastQuality = PreferenceStore.getInt("appconfig", lastMonthKey, 0)

        Logger.info(TAG, "resetUserQuality key:$lastMonthKey,lastQuality:$lastQuality")
        // A stored 0 means nothing was saved, which is also the value clearMonthlyRecords writes.
        if (lastQuality > 0) {
            PlayerManager.getQualitySettings().setQuality(lastQuality)
            Logger.info(TAG, "resetUserQuality quality:$lastQuality")
        }
        Logger.info(TAG, "resetUserQuality settingQualityLimit:" + getMonthLimit(TYPE_QUALITY))
    }

    /**
     * 清除月度数据
     */
    fun clearMonthlyRecords() {
        // 当月降品前音质记录
        val key1 = getQualityKey(currentMonth)
        // With both months set to 0, a later resetUserQuality changes nothing until
        // showQualityToast saves a new value.
        PreferenceStore.setInt("appconfig", key1, 0, false)
        // 上月降品前音质记录
        val previousMonth = getPreviousMonth(currentMonth)
        val key2 = getQualityKey(previousMonth)
        PreferenceStore.setInt("appconfig", key2, 0, false)
    }

}
