/*
 * Mutable holder for a play queue, its index, timing, track text and mode.
 */
package app.playback.state

import cn.zenrevik.base.bean.Music

class PlayQueueState {
    var queue: List<Music> = arrayListOf()
    var index: Int = 0
    var durationMs: Long = 0
    var positionMs: Long = 0
    var title: String = ""
    var artist: String = ""
    var mode: Int = 0
}
