package app.webview

import android.content.Context

/**
 * Default prepare step for cache strategies; it does nothing.
 */
fun prepareStrategy(strategy: CacheStrategy, context: Context) {
    // No-op for default strategies.
}
