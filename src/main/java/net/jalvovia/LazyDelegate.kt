package net.jalvovia

import kotlin.reflect.KProperty

// Computes the value on first access and caches it once non-null
class LazyDelegate<T : Any>(private val block: () -> T) {
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, kProperty: KProperty<*>): T {
        // T is non-null, so value is null only before the first successful call. A block that
        // throws runs again on the next access.
        if (value == null) {
            value = block()
        }
        return value as T
    }
}
