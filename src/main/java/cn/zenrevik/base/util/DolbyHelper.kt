/*
 * Detects on a background thread whether the device has a Dolby decoder for E-AC3 audio and caches
 * the answer in a volatile flag. isDolbySupported reads false until detectDolbySupport has run its
 * scan and found one.
 */
package cn.zenrevik.base.util

import logging.Logger
import android.media.MediaCodecList
import android.media.MediaFormat
import cn.zenrevik.base.thread.KwThreadPool

object DolbyHelper {

    @Volatile
    private var dolbySupported = -1

    private fun scanDolbyCodecs() {
        val count = MediaCodecList.getCodecCount()
        for (i in 0 until count) {
            val codecInfo = MediaCodecList.getCodecInfoAt(i)
            // 跳过编码器，只查解码器
            if (codecInfo.isEncoder) continue

            val types = codecInfo.supportedTypes
            for (type in types) {
                Logger.debug("DolbyHelper", "type:${type},name:${codecInfo.name}")
                if (MediaFormat.MIMETYPE_AUDIO_EAC3 == type) {
                    // A generic E-AC3 decoder leaves the flag unchanged; only names with these two
                    // prefixes count.
                    if (codecInfo.name.startsWith("OMX.dolby") || codecInfo.name.startsWith(
                            "c2.dolby")
                    ) {
                        dolbySupported = 1
                    }
                }
            }
        }
    }

    fun detectDolbySupport() {
        KwThreadPool.runInBackground { scanDolbyCodecs() }
    }

    fun isDolbySupported(): Boolean {
        return dolbySupported == 1
    }
}
