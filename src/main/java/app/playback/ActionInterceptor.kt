/*
 * Gives a pass-through action hook: by default runSuperAction just runs the action, ignoring
 * actionId.
 */
package app.playback

interface ActionInterceptor {
    fun runSuperAction(superAction: Function0<Unit>, actionId: Int) {
        superAction.invoke()
    }

    companion object ActionInterceptorHolder {
        private val defaultInterceptor: ActionInterceptor = object : ActionInterceptor {}

        val interceptor: ActionInterceptor
            get() = defaultInterceptor
    }
}
