/*
 * Holds the upgrade state as one shared value, which is read and written under a lock.
 */
package cn.zenrevik.mod.upgrade.widget

object AppVersionCheckState {

    /**
     * Each constant is a singleton, so value is shared by every user, and it is -1 unless set.
     */
    enum class State(var value: Int = -1) {
        INIT,
        CHECKING,
        DOWNLOADING(0),
        DOWNLOAD_SUCCESS,
        DOWNLOAD_ERROR,
        CLEANING;
    }

    private val lock = Object()
    private var currentState = State.INIT

    @JvmStatic
    fun setState(state: State) {
        synchronized(lock) {
            currentState = state
        }
    }

    @JvmStatic
    fun getState(): State {
        synchronized(lock) {
            return currentState
        }
    }
}
