/*
 * Plays an audio ad file for an AdEntity through one MediaPlayer that is created lazily and
 * reused. play resolves the file path, resets the player and prepares it asynchronously. The
 * prepared callback then starts playback, launches a main-thread coroutine that reports progress
 * every 500 ms, and notifies the prepared listener. The error and completion callbacks cancel that
 * coroutine before notifying their listeners. release drops the player, so the next play builds a
 * fresh one with its callbacks attached again.
 */
package cn.zenrevik.mod.ad.tencent.player

import android.media.MediaPlayer
import android.util.Log
import cn.zenrevik.base.util.AudioUtils
import adplayer.AudioAdPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import adfile.AdFilePathResolver
import app.model.AdEntity

/**
 * 腾讯广告-音频播放器
 *
 */
class TencentAudioAdPlayer : AudioAdPlayer<AdEntity> {
    private var mediaPlayer: MediaPlayer? = null

    private var errorListener: AudioAdPlayer.PlayErrorCallback? = null
    private var completionListener: AudioAdPlayer.CompletionListener? = null
    private var preparedListener: AudioAdPlayer.PreparedListener? = null
    private var progressListener: AudioAdPlayer.ProgressListener? = null

    private var progressJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    companion object {
        private const val TAG = "TencentAudioAdPlayer"
    }

    private fun createPlayer(): MediaPlayer {
        val mp = MediaPlayer()

        // A failure to set the audio attributes is only logged, and the player is still returned
        // and used without them.
        try {
            mp.setAudioAttributes(AudioUtils.buildAudioAttributes())
        } catch (t: Throwable) {
            Log.e(TAG, "setAudioAttribute error ${t.message}")
        }

        mp.setOnPreparedListener { onPrepared(it) }
        mp.setOnErrorListener { mp, what, extra -> onError(mp, what, extra) }
        mp.setOnCompletionListener { onCompletion(it) }
        return mp
    }

    private fun onPrepared(mp: MediaPlayer) {
        Log.i(TAG, "onPrepared")
        mp.start()
        // Progress reporting starts before the prepared listener is called, so the first progress
        // tick can reach the listeners right after playback begins.
        startProgressUpdates()
        preparedListener?.onPrepared(this)
    }

    private fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.i(TAG, "onError what: $what extra: $extra")
        stopProgressUpdates()
        errorListener?.onError(this, what, extra)
        // Returning false means the platform also calls the completion callback after an error, so
        // the completion listener fires too.
        return false
    }

    private fun onCompletion(mp: MediaPlayer) {
        Log.i(TAG, "onCompletion")
        stopProgressUpdates()
        completionListener?.onCompletion(this)
    }

    private fun startProgressUpdates() {
        // Cancels any earlier loop so that at most one progress coroutine runs, even if prepare
        // completes twice.
        stopProgressUpdates()
        // 播放期间每500ms回调一次进度
        progressJob = scope.launch {
            // The loop ends by itself once playback stops, for example after stop(), no later than
            // the next 500 ms tick.
            while (isActive && isPlaying()) {
                mediaPlayer?.let { mp ->
                    val current = mp.currentPosition
                    val total = mp.duration
                    progressListener?.onProgress(this@TencentAudioAdPlayer, current, total)
                }
                delay(500L)
            }
        }
    }

    private fun stopProgressUpdates() {
        progressJob?.cancel()
        progressJob = null
    }

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying ?: false

    override fun play(entity: AdEntity): Int {
        // Reuses the current player, or creates one on the first play or after release().
        val player = mediaPlayer ?: createPlayer().also { mediaPlayer = it }
        return try {
            val filePath = AdFilePathResolver.getFilePath(entity)
            Log.i(TAG, "filePath: $filePath")
            // Puts a previously used player back into the idle state so that setDataSource is
            // allowed again.
            player.reset()
            player.setDataSource(filePath)
            player.prepareAsync()
            // Returning 0 means only that preparation was requested. Later preparation failures
            // arrive through onError, while 1 means something failed synchronously here.
            0
        } catch (e: Exception) {
            e.fillInStackTrace()
            1
        }
    }

    fun setErrorListener(listener: AudioAdPlayer.PlayErrorCallback?) {
        errorListener = listener
    }

    fun setCompletionListener(listener: AudioAdPlayer.CompletionListener?) {
        completionListener = listener
    }

    fun setPreparedListener(listener: AudioAdPlayer.PreparedListener?) {
        preparedListener = listener
    }

    fun setProgressListener(listener: AudioAdPlayer.ProgressListener?) {
        progressListener = listener
    }

    override fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Keeps the player instance; the next play resets it before loading new data.
     */
    override fun stop() {
        mediaPlayer?.stop()
    }
}
