/*
 * Singleton that drives basic-mode playback: play records the chosen list position and hands the
 * Music to PlayerManager, which returns a URL through the listener registered in init.
 * BasicModeMusicPlayer plays that URL only once audio focus is granted. init must run first, since
 * until then the URL callback, focus handler and player state listener are unset, and release
 * undoes all three. Player state changes update paused and are forwarded to stateListener, while
 * any loss of focus stops the player.
 */
package app.basicmode.ui

import logging.Logger

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils

import app.audiofocus.AudioFocusHandler
import app.delegate.ModuleFacade
import app.player.basic.BasicModeMusicPlayer

import cn.zenrevik.base.bean.Music
import cn.zenrevik.kwmusiccar.basic.BasicModeMusicPlayType
import cn.zenrevik.kwmusiccar.basic.player.BasicModePlayState

import app.activity.ToastUtil

import player.PlayerManager

/**
 * 极简模式音频焦点帮助器，辅助监听音视频焦点改变和播放暂停等状态
 */
object BasicModeMusicPlayHelper {

    private const val TAG = "BasicModePlayHelper"

    /**
     * 播放状态，播放中为 true
     */
    var paused = false

    /**
     * Index passed to the last play call, or -1 before any call; previousIndex holds the index
     * before that one.
     */
    var currentIndex = -1
        private set
    var previousIndex = -1
        private set
    private var currentMusic: Music? = null

    /**
     * 当前播放的列表资源类型
     */
    var playType = BasicModeMusicPlayType.BILLBOARD
        private set

    /**
     * 播放音源焦点
     */
    private var audioFocusProxy: AudioFocusHandler? = null

    /**
     * 音频监听回调
     */
    var stateListener: ((BasicModePlayState) -> Unit)? = null

    /**
     * 初始化数据
     *
     * @param context
     */
    fun init(context: Context) {
        audioFocusProxy = ModuleFacade.impl.getAudioFocusHandler(context)
        PlayerManager.instance.setUrlListener { url ->
            playUrl(url)
        }
        BasicModeMusicPlayer.setStateListener(playStateListener)
    }

    /**
     * Only PLAYING sets paused to true, while IDLE, STOP and DESTROY clear it. Any other state
     * leaves it unchanged, and every state is then passed on to stateListener.
     */
    private val playStateListener = object : BasicModeMusicPlayer.StateListener {
        override fun onStateChanged(state: BasicModePlayState) {

            when (state) {
                BasicModePlayState.IDLE -> {
                    paused = false
                    Logger.info(TAG, "onPlayStateChanged: IDLE")
                }
                BasicModePlayState.PLAYING -> {
                    paused = true
                    Logger.info(TAG, "onPlayStateChanged: PLAYING")
                }
                BasicModePlayState.STOP -> {
                    paused = false
                    Logger.info(TAG, "onPlayStateChanged: STOP")
                }
                BasicModePlayState.DESTROY -> {
                    paused = false
                    Logger.info(TAG, "onPlayStateChanged: DESTROY")
                }
                else -> {}
            }
            stateListener?.invoke(state)
        }
    }

    /**
     * 当前音乐是否正在播放
     *
     * @param music 当前音乐
     * @return 当前音乐是否正在播放
     */
    fun isPlaying(music: Music?): Boolean {
        // True only when music matches the last played item and the latest state set paused to
        // true.
        return isCurrent(music) && paused
    }

    /**
     * 是否为当前音乐
     *
     * @param music 音乐
     * @return 是否为当前音乐
     */
    fun isCurrent(music: Music?): Boolean {
        // Compares by musicRid only; with nothing played yet, a null argument also counts as
        // current.
        return currentMusic?.musicRid == music?.musicRid
    }


    fun stop() {
        paused = false
        BasicModeMusicPlayer.pause()
    }

    /**
     * 播放
     *
     * @param musicList 当前播放器播放音乐资源
     * @param type 列表来源类型
     * @param index 当前播放音乐资源下标
     */
    fun play(musicList: List<Music>?, index: Int,
             type: BasicModeMusicPlayType = BasicModeMusicPlayType.BILLBOARD) {
        if (musicList.isNullOrEmpty()) {
            ToastUtil.postToastForced("暂时无法播放")
            return
        }
        var music: Music? = null
        try {
            music = musicList[index]
        } catch (e: Exception) {
        }
        // State is updated before the null check, so an index outside the list still sets
        // currentMusic to null and moves the indices.
        playType = type
        currentMusic = music
        // On the first call previousIndex ends equal to index: play(list, 2) gives previous 2 and
        // current 2, and a later play(list, 5) gives previous 2 and current 5.
        if (currentIndex == -1) {
            currentIndex = index
        }
        previousIndex = currentIndex
        currentIndex = index
        music?.let {
            // The running track is stopped first; the new track's URL arrives later through
            // playUrl.
            BasicModeMusicPlayer.stop()
            PlayerManager.instance.play(it)
        } ?: run {
            ToastUtil.postToastForced("暂时无法播放")
            Logger.error(TAG, "play failed, music is null")
        }
    }

    /**
     * 播放URL
     *
     * @param url URL
     */
    private fun playUrl(url: String?) {
        Logger.info(TAG, "play url: $url")
        if (!TextUtils.isEmpty(url)) {
            dispatchPlayAction(url!!)
        } else {
            ToastUtil.postToastForced("暂时无法播放")
        }
    }

    /**
     * 分发播放动作
     *
     * @param url 播放资源链接
     */
    private fun dispatchPlayAction(url: String) {
        Logger.info(TAG, "dispatchPlayAction: $url")
        // Playback starts only if the request returns true; a null handler, as before init or
        // after release, counts as refused.
        if (audioFocusProxy?.requestFocus(focusChangeListener) == true) {
            if (!BasicModeMusicPlayer.playOnlineUrl(url)) {
                ToastUtil.postToastForced("播放器错误，暂时无法播放")
            }
        } else {
            ToastUtil.postToastForced("当前音源被其他占用，无法播放")
            Logger.error(TAG, "dispatchPlayAction failed, request audio focus failed, " +
                    "mAudioFocusProxy: $audioFocusProxy")
        }
    }

    /**
     * 音频焦点监听
     */
    private fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Permanent and transient losses, including the duckable one, all stop playback; gains
            // are ignored, so playback does not resume by itself.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                paused = false
                BasicModeMusicPlayer.stop()
            }
            else -> {}
        }
    }

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange -> onAudioFocusChange(focusChange) } as AudioManager.OnAudioFocusChangeListener

    /**
     * 释放资源
     */
    fun release() {
        PlayerManager.instance.setUrlListener(null)
        // An exception from any step below skips the remaining steps and is swallowed; the URL
        // listener is cleared first, outside the try.
        try {
            audioFocusProxy?.abandonFocus(focusChangeListener)
            audioFocusProxy = null
            BasicModeMusicPlayer.release()
            stateListener = null
        } catch (e: Exception) {
            // ignore
        }
    }
}
