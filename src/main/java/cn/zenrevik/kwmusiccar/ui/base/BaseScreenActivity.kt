/*
 * Gives its activities a ScreenResources built once per activity and keeps DisplayConfig's stored
 * size and landscape flag current. Each global layout posts a size check to the content view. That
 * check compares the view's size with the stored one and, when the new size flips the landscape
 * result, updates DisplayConfig and the resources and recreates the activity. The layout listener
 * is attached in onPostCreate and detached in onDestroy.
 */
package cn.zenrevik.kwmusiccar.ui.base

import logging.Logger
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import cn.zenrevik.application.App
import screen.DisplayConfig
import app.util.NumberConverter
import screen.ScreenResources

/**
 * 屏幕适配Activity
 */
open class BaseScreenActivity : AppCompatActivity() {

    private var cachedResources: Resources? = null
    private var contentView: View? = null

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { scheduleSizeCheck() }

    private val sizeCheckTask = Runnable { checkScreenSize(this) }

    private fun scheduleSizeCheck() {
        findContentView()?.post(sizeCheckTask)
    }

    private fun findContentView(): View? {
        // Falls back to the framework content frame whenever contentView is null.
        return contentView ?: findViewById(android.R.id.content)
    }

    override fun getResources(): Resources {
        // Built only on the first call: DisplayConfig is first refreshed from the application's
        // configuration so computeLandscape sees current values, and later calls return the same
        // object until the activity is recreated.
        if (cachedResources == null) {
            DisplayConfig.update(App.getInstance().resources.configuration)
            val res = super.getResources()
            cachedResources = ScreenResources(
                res.assets, res.displayMetrics, res.configuration,
                DisplayConfig.computeLandscape()
            ).also { NumberConverter.register(it) }
        }
        return cachedResources!!
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DisplayConfig.update(newConfig)
        scheduleSizeCheck()
        Logger.debug(TAG, "orientation ${newConfig.orientation}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start; a restore, including the one after recreate() below, keeps
        // the existing DisplayConfig state.
        if (savedInstanceState == null) {
            DisplayConfig.init()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    companion object {
        private const val TAG = "BaseScreenActivity"

        // Recreates the activity when a size change flips the landscape state
        private fun checkScreenSize(activity: BaseScreenActivity) {
            val view = activity.findContentView() ?: return
            val width = view.width
            // Several posted checks can queue for one resize. The first one stores the new size,
            // for example 1920x720 replacing 1280x720, so the rest see equal sizes and do nothing.
            if (width != DisplayConfig.width() || view.height != DisplayConfig.height()) {
                Logger.debug(
                    TAG,
                    "screen size changed width ${view.width} height ${view.height}" +
                            " originWidth ${DisplayConfig.width()} originHeight ${DisplayConfig.height()}"
                )
                DisplayConfig.setOriginSize(view.width, view.height)
                val landscape = DisplayConfig.computeLandscape()
                // A size change that keeps the same landscape result only updates the stored size
                // and does not recreate.
                if (DisplayConfig.isLandscape() != landscape) {
                    DisplayConfig.setLandscape(landscape)
                    (activity.resources as? ScreenResources)?.setLandscape(landscape)
                    activity.recreate()
                }
            }
        }
    }

}
