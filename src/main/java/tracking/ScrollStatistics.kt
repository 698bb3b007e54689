package tracking

import android.os.SystemClock
import trackerevent.TrackerEvent
import trackerlistener.TrackerListener

/**
 * Times the scrolls of the app's lists: from the state leaving idle (0) to its return, per list
 * name. A finished scroll of a kind that the level's bits enable becomes a "SCROLL" event for the
 * listener.
 */
object ScrollStatistics {

    @JvmField
    val instance: ScrollStatistics = this

    private var level = 0
    private var listener: TrackerListener? = null
    private val startTimes = HashMap<String, Long>()

    fun setLevel(level: Int) {
        this.level = level
    }

    fun setListener(listener: TrackerListener?) {
        this.listener = listener
    }

    @Synchronized
    fun report(type: Int, name: String, newState: Int) {
        if (level and type == 0) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (newState != 0) {
            if (!startTimes.containsKey(name)) {
                startTimes[name] = now
            }
            return
        }
        val start = startTimes.remove(name) ?: return
        val content = "|TYPE:$type|LIST:$name|DUR:${now - start}"
        listener?.onEvent(TrackerEvent("SCROLL", content))
    }

    fun reportScrollState(type: Int, name: String, newState: Int) = report(type, name, newState)

    fun reportScroll(type: Int, name: String, newState: Int) = report(type, name, newState)

    fun onScrollStateChanged(type: Int, name: String, newState: Int) = report(type, name, newState)

    fun onScrollState(type: Int, name: String, newState: Int) = report(type, name, newState)

    fun logScrollState(type: Int, name: String, newState: Int) = report(type, name, newState)

    fun record(type: Int, name: String, newState: Int) = report(type, name, newState)
}
