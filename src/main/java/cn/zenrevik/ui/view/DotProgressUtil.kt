/*
 * Connects a RoundSegProgress to the player's karaoke volume. attachView builds eleven SegInfo
 * stops. loadView gives them to the view and installs a listener that turns a chosen stop's offset
 * into a setKaraokeVolume call, and updateDotProgress maps the current volumes back to a selected
 * stop. attachView must run first: the other methods do nothing while progressView is null.
 */
package cn.zenrevik.ui.view

import logging.Logger
import account.PlayerManager
import cn.zenrevik.base.util.DensityUtil
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc
import model.SegInfo
import kotlin.math.abs

class DotProgressUtil {
    private val TAG = "DotProgressUtil"

    private val segWidth = DensityUtil.dpToPx(2F)
    private val segCount = 12
    /**
     * Stop i receives i * 100 / 12 (about 8.33 apart), so stop 6 receives 50.
     */
    private val segAngle = 100f / segCount
    /**
     * Offsets run from -5 to 5, and each step away from an end stop adds ratio (0.2) to the
     * reduced volume.
     */
    val maxOffset = segCount / 2 - 1
    val ratio = 0.2F //每个偏移百分比

    private var progressView: RoundSegProgress? = null

    private fun segName(i: Int): String {
        return when (i) {
            1 -> "伴奏"
            segCount / 2 -> "原声"
            segCount - 1 -> "人声"
            else -> ""
        }
    }

    private val segs = ArrayList<SegInfo>()

    private fun buildSegs() {
        segs.clear()
        for (i in 1..segCount - 1) {
            val segAngle = i * segAngle
            // Stop i gets offset i - 6. For example, i = 8 gives offset 2, so its text shows (5 -
            // 2) * 0.2 * 100 = 60 percent; i = 11 (offset 5) shows the bare label.
            val offset = i - segCount / 2f
            val origin = offset == 0f
            val mix = offset > 0f
            val vocalText = when {
                origin -> "原声"
                mix -> if (maxOffset - offset == 0f) "人声" else "人声${((maxOffset - offset) * ratio * 100).toInt()}%"
                else -> if (maxOffset - abs(offset) == 0f) "伴奏" else "伴奏${((maxOffset - abs(offset)) * ratio * 100).toInt()}%"
            }
            val segInfo = SegInfo(segAngle, segWidth, segName(i), offset, i.toFloat(), vocalText)
            segs.add(segInfo)
        }
    }

    fun attachView(roundSegProgress: RoundSegProgress) {
        progressView = roundSegProgress
        buildSegs()
        loadView()
        Logger.log(TAG, "attachView")
    }

    fun loadView() {
        progressView?.apply {
            setDots(segs)
            setOnProgressChangedListener { event, enabled, progress, dot ->
                if (event == 1 && dot != null) {
                    if (dot.offset() < 0f) {
                        PlayerManager.getInstance()
                            .setKaraokeVolume(1.0f, (dot.offset() + maxOffset) * ratio, KaraokeSettingSrc.USER)
                    } else if (dot.offset() > 0f) {
                        PlayerManager.getInstance()
                            .setKaraokeVolume((maxOffset - dot.offset()) * ratio, 1.0f, KaraokeSettingSrc.USER)
                    } else {
                        PlayerManager.getInstance().setKaraokeVolume(1.0f, 1.0f, KaraokeSettingSrc.USER)
                    }
                }
            }
        }
        updateDotProgress()
    }

    fun updateDotProgress() {
        progressView?.apply {
            val music = PlayerManager.getInstance().getCurrentMusic()
            var enableOrigin = true
            var enableAccompany = true
            // Without a current song, both limits stay true.
            if (music != null) {
                enableOrigin = music.isVocalSupported
                enableAccompany = music.isOriginalSupported
            }
            setSupportLimits(enableAccompany, enableOrigin)
            val list = PlayerManager.getInstance().getKaraokeVolume()
            val vocal = list[0]
            val accompany = list[1]
            // Reverses the listener's formulas: vocal 1 with accompany 0.6 gives 0.6 / 0.2 - 5 =
            // -2, and vocal 0.6 with accompany 1 gives 6 - 3 - 1 = 2. The stop whose offset equals
            // the result is selected; if none matches, position 0 and an empty title are used.
            val offset = when {
                vocal == 1f && accompany == 1f -> 0f
                vocal == 1f -> accompany / ratio - (segCount / 2f - 1f)
                else -> segCount / 2f - vocal / ratio - 1f
            }
            val segInfo = segs.withIndex().firstOrNull { (i, seg) ->
                Logger.log(TAG, "setDotProgress i:$i" + "segInfo:${seg.offset()},${seg.position()},${offset}")
                seg.offset() == offset
            }?.value
            val position = segInfo?.position() ?: 0f
            Logger.log(TAG, "setDotProgress:$position")

            setSelect(position, segInfo?.title() ?: "")
        }
    }

    fun setProgressVisible(visible: Boolean) {
        progressView?.setDarkMode(visible)
    }


}
