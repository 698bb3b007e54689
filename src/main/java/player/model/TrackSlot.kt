/*
 * A list item with a fixed index, a mutable offset and label, and a read-only readiness flag.
 */
package player.model

class TrackSlot(val index: Int) :
    BaseItem<ListPageParams>() {

    var offset: Long = 0

    var label: String = ""

    private var ready: Boolean = false

    fun isReady(): Boolean {
        return ready
    }
}
