/*
 * Plays one audio URL at a time through MediaPlayer, optionally holding audio focus for it.
 * playAudio runs on the main thread. It cancels pending preparation, stops the current player,
 * requests focus and builds a player. It then runs setDataSource and prepare on Dispatchers.IO
 * inside a CancellableAction, whose finish handler either starts the player or releases it. The
 * shared fields are changed inside main-thread blocks. Player errors and completion both go
 * through stopPlayAndRelease, which releases the player and focus before the listener is told.
 */
package cn.zenrevik.base.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import logging.Logger
import cn.zenrevik.base.thread.KwThreadPool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SysMediaPlayHelper {

    /**
     * Set only after preparation succeeded, just before start, so it never holds a player that is
     * still preparing.
     */
    private var currentPlayer: CurPlayerHolder? = null
    /**
     * URL of the request being prepared. It lets duplicate requests be ignored, and the finish
     * handler clears it when the session's URL still matches.
     */
    private var currentUrl: String? = null
    private var currentAction: CancellableAction<PlaySession>? = null
    private var audioFocusManager: KwSysMediaPlayerAudioFocusManager? = null
    private var focusStrategy: KwSysMediaPlayerAudioFocusManager.FocusStrategy? = null

    // ===== 公有 API =====

    /** 播放音频，不请求音频焦点 */
    fun play(url: String, context: Context, listener: PlayListener?) {
        playAudio(url, context, listener, strategy = null)
    }

    /**
     * 播放音频，可指定音频焦点策略（为 null 则不请求音频焦点）。
     */
    fun playAudio(
        url: String, context: Context, listener: PlayListener?,
        strategy: KwSysMediaPlayerAudioFocusManager.FocusStrategy?
    ) {
        ThreadUtils.runOnMainThread {
            Logger.info(
                "SysMediaPlayHelper",
                "playAudio url:$url hasStrategy:${strategy != null} Thread:${Thread.currentThread().name}"
            )

            // A repeat call for the same URL while its preparation is still active is dropped, so
            // a second request does not restart it.
            if (currentUrl == url && currentAction?.isActive() == true) {
                Logger.info("SysMediaPlayHelper", "playAudio -isDoing")
                return@runOnMainThread
            }

            currentUrl = url
            currentAction?.cancel()
            currentAction = null

            // The old player and its focus are let go before new focus is requested, so the new
            // request does not compete with this helper's own earlier hold.
            stopPlayAndRelease()

            focusStrategy = strategy
            if (strategy != null) {
                val audioFocusHelper = KwSysMediaPlayerAudioFocusManager()
                if (audioFocusHelper.requestAudioFocus(context, strategy)) {
                    audioFocusManager = audioFocusHelper
                } else {
                    // On denied focus no player is created and the caller gets onError.
                    focusStrategy = null
                    audioFocusManager = null
                    listener?.onError()
                    Logger.info("SysMediaPlayHelper", "playAudio -requestAudioFocus failed")
                    return@runOnMainThread
                }
            }

            val player = getPlayer(url, context, listener)
            if (player == null) {
                clearAudioFocus()
                listener?.onError()
                Logger.info("SysMediaPlayHelper", "playAudio -getPlayer null")
                return@runOnMainThread
            }

            val session = PlaySession(player, url, listener)
            // Snapshot of this session's focus holder. A cancelled session abandons focus only if
            // no newer session has replaced the manager.
            val sessionFocus = audioFocusManager
            currentAction = CancellableAction<PlaySession>()
            currentAction?.doAction {
                return@doAction withContext(Dispatchers.IO) {
                    try {
                        player.setDataSource(url)
                        player.prepare()
                    } catch (e: Exception) {
                        // Preparation failure is recorded on the session rather than thrown, so
                        // the finish handler decides between release and start.
                        session.error = true
                    }
                    session
                }
            }?.finishHandler = { it, cancel ->
                Logger.info("SysMediaPlayHelper", "playAudio -url:$url isCancel:$cancel isError:${it?.error ?: ""}")
                if (cancel) {
                    //cancel 就先release
                    releasePlayer(session.player)
                    if (audioFocusManager === sessionFocus) {
                        clearAudioFocus()
                    }
                    session.listener?.onCancel()
                } else {
                    if (it?.error == true) {
                        releasePlayer(it.player)
                        clearAudioFocus()
                        it.listener?.onError()
                    } else {
                        listener?.onStart()
                        currentPlayer = CurPlayerHolder(it?.player, listener)
                        currentPlayer?.player?.start()
                    }
                }
                if (it?.url == currentUrl) {
                    currentUrl = null
                }
            }
        }
    }

    fun stopPlayAndRelease() {
        ThreadUtils.runOnMainThread {
            Logger.info("SysMediaPlayHelper", "stopPlayAndRelease")
            val playerHolder = currentPlayer
            currentPlayer = null

            // The holder is detached before callbacks run, so code re-entered from onStop sees no
            // current player.
            playerHolder?.onListener?.onStop()
            releasePlayer(playerHolder?.player)
            clearAudioFocus()

            currentAction?.cancel()
            currentAction = null
        }
    }

    fun isPlaying(): Boolean {
        return try {
            // Querying a released or errored player can throw; any throwable is reported as not
            // playing.
            currentPlayer?.player?.isPlaying == true
        } catch (e: Throwable) {
            Logger.info("SysMediaPlayHelper", "isPlaying e:$e")
            false
        }
    }

    // ===== 内部清理 =====

    private fun clearAudioFocus() {
        audioFocusManager?.abandonAudioFocus()
        audioFocusManager = null
        focusStrategy = null
    }

    // ===== Player 生命周期 =====

    private fun getPlayer(url: String, context: Context, listener: PlayListener?): MediaPlayer? {
        ThreadUtils.checkMainThread { "SysMediaPlayHelper#getPlayer() must call in Main thread" }
        return try {
            // A missing AudioManager yields null, which playAudio treats as an error.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return null
            MediaPlayer().apply {
                setAudioSessionId(audioManager.generateAudioSessionId())
                try {
                    // A failure here is only logged; the player continues with its default
                    // attributes.
                    setAudioAttributes(AudioUtils.buildAudioAttributes())
                } catch (e: Throwable) {
                    Logger.warn("SysMediaPlayHelper", "setAudioAttribute error " + e.message)
                }
                setOnErrorListener { player, what, extra -> onPlayerError(listener, url, player, what, extra) }
                setOnCompletionListener { player -> onPlayerComplete(listener, url, player) }
            }
        } catch (e: Exception) {
            Logger.info("SysMediaPlayHelper", "getPlayer e:$e")
            null
        }
    }

    private fun onPlayerError(
        listener: PlayListener?, url: String, player: MediaPlayer, what: Int, extra: Int
    ): Boolean {
        stopPlayAndRelease()
        listener?.onError()
        Logger.info("SysMediaPlayHelper", "error-url:$url what:$what extra:$extra")
        // Returning false lets MediaPlayer go on to call the completion listener, so onComplete
        // may follow onError for the same URL.
        return false
    }

    private fun onPlayerComplete(listener: PlayListener?, url: String, player: MediaPlayer) {
        stopPlayAndRelease()
        listener?.onComplete()
        Logger.info("SysMediaPlayHelper", "complete:$url")
    }

    private fun releasePlayer(player: MediaPlayer?) {
        Logger.info("SysMediaPlayHelper", "releasePlayer player:$player")
        player ?: return
        try {
            // stop throws in states such as idle; that is ignored because release follows anyway.
            player.stop()
        } catch (_: Exception) {}
        //放到异步线程中释放
        KwThreadPool.runInBackground {
            try {
                player.release()
                Logger.info("SysMediaPlayHelper", "releasePlayer-finish")
            } catch (e: Exception) {
                Logger.info("SysMediaPlayHelper", "releasePlayer e:$e")
            }
        }
    }

    // ===== 数据类 =====

    data class CurPlayerHolder(
        val player: MediaPlayer?,
        val onListener: PlayListener?
    )

    class PlaySession(
        val player: MediaPlayer,
        val url: String,
        val listener: PlayListener?
    ) {
        /**
         * Written by the IO preparation block and read by the finish handler.
         */
        var error = false
    }

    // ===== 对外接口 =====

    interface PlayListener {
        fun onError()

        fun onStop()

        fun onComplete()

        fun onCancel()

        fun onStart()
    }
}
