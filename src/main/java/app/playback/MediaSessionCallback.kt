/*
 * Supplies default media session behaviour, mostly no-ops and constant answers, with some methods
 * forwarding to KwMediaSessionService. The CallbackHolder companion keeps state shared by every
 * implementation: the active flag, the current music and a stored image URL.
 */
package app.playback

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import cn.zenrevik.base.bean.Music
import cn.zenrevik.mod.mediaSession.KwMediaSessionService
import cn.zenrevik.mod.playcontrol.PlayerState

interface MediaSessionCallback {
    fun fillMetadata(builder: MediaMetadataCompat.Builder) {}

    fun getExtras(): Bundle? = null

    /**
     * Forwards the key to KwMediaSessionService.getRetryDelay unchanged.
     */
    fun getSessionValue(key: Int): Long = KwMediaSessionService.getRetryDelay(key)

    fun isPlaybackSuspended(): Boolean = false

    fun isRepeatEnabled(): Boolean = false

    fun isSeekable(): Boolean = true

    // 86 (media stop) is handled as 127 (media pause)
    fun mapMediaKeyCode(keyCode: Int): Int = if (keyCode == 86) 127 else keyCode

    /**
     * FAILED, STOP, INIT and PAUSE all collapse to the same code 2, so callers can't tell them
     * apart; any unlisted status gives 0.
     */
    fun mapPlaybackState(state: PlayerState): Int = when (state.status) {
        PlayerState.Status.FAILED, PlayerState.Status.STOP, PlayerState.Status.INIT, PlayerState.Status.PAUSE -> 2
        PlayerState.Status.PLAYING -> 3
        PlayerState.Status.BUFFERING -> 6
        else -> 0
    }

    fun onServiceCreated(mediaSessionService: KwMediaSessionService) {}

    fun onServiceDestroyed(mediaSessionService: KwMediaSessionService) {}

    fun release() {
        KwMediaSessionService.connectMediaBrowser()
    }

    fun reset() {
    }

    fun setRepeatMode(repeatMode: Int) {
        // When no service instance exists, the repeat mode is silently dropped.
        KwMediaSessionService.getInstance()?.setRepeatMode(repeatMode)
    }

    fun setServiceFlag(flag: Boolean) {
        KwMediaSessionService.getInstance()?.setActive(flag)
    }

    fun init() {}

    /** Activates the media session; isActive reports the last value set. */
    fun setActive(active: Boolean) {
        // The flag is stored before forwarding, so isActive reports the request even when no
        // service instance exists to receive it.
        CallbackHolder.active = active
        setServiceFlag(active)
    }

    fun isActive(): Boolean = CallbackHolder.active

    fun setFocusRequested(requested: Boolean) {}

    fun updateBuffer(percent: Int) {}

    fun isMvEnabled(): Boolean = false

    fun setSuppressed(suppressed: Boolean) {
        KwMediaSessionService.getInstance()?.updateMetadataImage(suppressed)
    }

    // Returns the previously stored image URL when the same music comes back with a different one
    fun switchMusic(music: Music?): String? {
        // A null music or an empty image URL returns null and leaves the stored state untouched.
        val imageUrl = music?.imageUrl
        if (music == null || imageUrl.isNullOrEmpty()) {
            return null
        }

        val isSameMusic = music.isSameMusic(CallbackHolder.currentMusic)
        // currentTitle holds the image URL of the last different music, not a title.
        val oldImageUrl = CallbackHolder.currentTitle

        // For example, if "a" is stored and the same music returns with "b", this gives "a" and
        // keeps "a". A later call with "b" again gives "a" again. A different music replaces both
        // fields and gives null.
        return if (isSameMusic) {
            CallbackHolder.currentMusic = music
            if (oldImageUrl != null && oldImageUrl != music.imageUrl) oldImageUrl else null
        } else {
            CallbackHolder.currentMusic = music
            CallbackHolder.currentTitle = music.imageUrl
            null
        }
    }

    companion object CallbackHolder {
        private var currentTitle: String? = null

        private var currentMusic: Music? = null

        private var active = false

        private val defaultCallback: MediaSessionCallback = object : MediaSessionCallback {}

        val callback: MediaSessionCallback
            get() = defaultCallback
    }
}
