/*
 * Holds back dialogs aimed at MainActivity while it is not resumed and shows them when it resumes.
 * Callers ask canDialogShow before showing; a false answer means the dialog was queued as a weak
 * reference. Lifecycle callbacks, registered once on the Application, flip the resumed flag, flush
 * the queue on resume, and dismiss and clear it when MainActivity is destroyed. cancelDialog and
 * dismissDialog drop a dialog from the queue so it is not shown later.
 */
package cn.zenrevik.kwmusiccar.ui.dialog

import logging.Logger
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import cn.zenrevik.kwmusiccar.ui.MainActivity
import java.lang.ref.WeakReference

/**
 * 在MainActivity未处于resumed状态时暂存其弹窗，待其resumed后再显示
 * */
object FixMainActivityDialogShowHelper {

    private const val TAG = "FixMainActivityDialogShowHelper"

    /**
     * Weak references keep a queued dialog from holding its activity alive. WeakReference compares
     * by identity, so queuing the same dialog twice adds two entries.
     */
    private val pendingDialogs = HashSet<WeakReference<Dialog>>()

    /**
     * Only MainActivity's pause and resume change this flag, so it stays false until
     * registerActivityCallbacks has run and MainActivity has resumed.
     */
    private var mainActivityResumed = false

    private fun addPendingDialog(dialog: Dialog) {
        pendingDialogs.add(WeakReference(dialog))
    }

    /**
     * MainActivity未resumed时将弹窗暂存并返回false
     */
    @JvmStatic
    fun canDialogShow(context: Context, dialog: Dialog): Boolean {
        return if ((context is MainActivity) && mainActivityResumed.not()) {
            addPendingDialog(dialog)
            Logger.info(TAG, "canDialogShow-[false]-add-size:${pendingDialogs.size}")
            false
        } else {
            Logger.info(TAG, "canDialogShow-[true]-size:${pendingDialogs.size}")
            true
        }
    }

    @JvmStatic
    fun cancelDialog(context: Context, dialog: Dialog) {
        removeDialog(dialog)
        Logger.info(TAG, "cancelDialog-dialog:$dialog size:${pendingDialogs.size}")
    }

    private fun checkAndShow(mainActivity: MainActivity) {
        // Empties the whole queue: only KwBaseDialogs belonging to this activity are shown, and
        // all others are dropped unshown.
        removeMatching { dialog ->
            if (dialog is KwBaseDialog && dialog.activity == mainActivity) {
                dialog.show()
            }
            true
        }
    }

    @JvmStatic
    fun dismissDialog(context: Context, dialog: Dialog) {
        removeDialog(dialog)
        Logger.info(TAG, "dismissDialog-dialog:$dialog size:${pendingDialogs.size}")
    }

    @JvmStatic
    fun registerActivityCallbacks(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is MainActivity) {
                    removeAll()
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (activity is MainActivity) {
                    mainActivityResumed = false
                }
            }

            override fun onActivityResumed(activity: Activity) {
                if (activity is MainActivity) {
                    mainActivityResumed = true
                    Logger.info(TAG, "MainActivity-onActivityResumed-size:${pendingDialogs.size}")
                    checkAndShow(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}
        })
    }

    private fun removeAll() {
        // Any queued dialog that is still showing is dismissed, then every entry is removed.
        removeMatching { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            true
        }
    }

    private fun removeDialog(dialog: Dialog) {
        // Removes every entry holding this dialog, along with any cleared references.
        removeMatching { it == dialog }
    }

    // Drops cleared references and every dialog for which action returns true
    private fun removeMatching(action: (Dialog) -> Boolean) {
        val iterator = pendingDialogs.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next().get()
            // A cleared reference means the dialog was collected, so the entry is removed without
            // calling action.
            if (element == null || action(element)) {
                iterator.remove()
            }
        }
    }
}
