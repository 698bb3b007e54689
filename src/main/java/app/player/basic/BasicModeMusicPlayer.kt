/*
 * Wraps a single MediaPlayer that plays one online URL at a time and reports PLAYING, STOP and
 * DESTROY to one optional listener. playOnlineUrl resets the player and prepares it
 * asynchronously; playback actually starts in the prepared callback. When the media server dies,
 * the player is released and rebuilt. The rebuild counter is only ever incremented, so this
 * happens at most three times. release also clears the listener, so callers must set it again
 * afterwards.
 */
package app.player.basic

import android.media.MediaPlayer
import cn.zenrevik.kwmusiccar.basic.player.BasicModePlayState
import logging.Logger

object BasicModeMusicPlayer {

    private var player: MediaPlayer? = null
    private var stateListener: StateListener? = null

    private var errorRetryCount = 0

    interface StateListener {
        fun onStateChanged(state: BasicModePlayState)
    }

    /**
     * The player exists as soon as the object is first used.
     */
    init {
        createPlayer()
    }

    private fun onPrepared(mp: MediaPlayer) {
        mp.start()
        stateListener?.onStateChanged(BasicModePlayState.PLAYING)
    }

    private fun onCompletion(mp: MediaPlayer) {
        mp.stop()
        stateListener?.onStateChanged(BasicModePlayState.STOP)
    }

    private fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Logger.error("BasicModeMusicPlayer", "play error, code: $what, extra: $extra")
        // 媒体服务挂掉时重建播放器，最多重建 3 次
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // release also sends DESTROY and drops the listener, so a rebuilt player reports to no
            // one until setStateListener is called; after a fourth server death, player stays null
            // until playOnlineUrl creates a new one.
            release()
            if (errorRetryCount < 3) {
                createPlayer()
                errorRetryCount++
            }
            return true
        }
        // Other errors reset the player to idle; returning true prevents the completion listener
        // from being called.
        mp?.reset()
        return true
    }

    fun createPlayer() {
        player = MediaPlayer()
        player?.run {
            setOnPreparedListener { onPrepared(it) }
            setOnCompletionListener { onCompletion(it) }
            setOnErrorListener { mp, what, extra -> onError(mp, what, extra) }
        }
    }

    fun pause() {
        player?.pause()
        stateListener?.onStateChanged(BasicModePlayState.STOP)
    }

    fun playOnlineUrl(onlineUrl: String): Boolean {
        var hasPlay = false
        Logger.log("BasicModeMusicPlayer", "MediaPlayer: $player")
        if (player == null) {
            createPlayer()
        }
        try {
            player?.run {
                stop()
                reset()
                setDataSource(onlineUrl)
                // Returns at once, so a true result means only that preparation started, not that
                // audio is playing.
                prepareAsync()
                hasPlay = true
            }
        } catch (e: Exception) {
            Logger.error("BasicModeMusicPlayer", "play error, url: $onlineUrl, e: $e")
        }
        return hasPlay
    }

    fun release() {
        player?.stop()
        player?.release()
        player = null
        stateListener?.onStateChanged(BasicModePlayState.DESTROY)
        stateListener = null
    }

    fun setStateListener(listener: StateListener?) {
        stateListener = listener
    }

    fun stop() {
        player?.stop()
        stateListener?.onStateChanged(BasicModePlayState.STOP)
    }

}
