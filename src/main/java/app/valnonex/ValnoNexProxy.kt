/*
 * Holds one replaceable crash filter behind a lazily created shared instance. shouldDrop forwards
 * to the current delegate and answers false while none is set, and setDelegate can swap the
 * delegate or clear it with null.
 */
package app.valnonex

import com.tme.fireeye.crash.crashmodule.CrashDetailBean

class ValnoNexProxy : ValnoNex {
    private var delegate: ValnoNex? = null

    override fun shouldDrop(crash: CrashDetailBean?): Boolean {
        return delegate?.shouldDrop(crash) ?: false
    }

    fun setDelegate(filter: ValnoNex?) {
        delegate = filter
    }

    companion object {
        // Lazily created shared instance, double-checked under the companion's lock
        fun getOrCreate(): ValnoNexProxy {
            return instance ?: synchronized(this) {
                instance ?: ValnoNexProxy().also { instance = it }
            }
        }

        private var instance: ValnoNexProxy? = null
    }
}
