package app.delegate

import java.util.ServiceLoader

object ModuleFacade {
    // Falls back to the interface's default implementations when no provider is registered
    @JvmField
    val impl: AppDelegate = run {
        val loader = ServiceLoader.load(AppDelegate::class.java)
        val iter = loader.iterator()
        // Only the first provider found is used; any others are ignored.
        if (iter.hasNext()) {
            iter.next()
        } else {
            object : AppDelegate {}
        }
    }
}
