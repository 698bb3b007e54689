/*
 * Holds at most one pending login-expiry message from KICK_OUT_LOGIN events and shows it in
 * whatever activity is attached. register() subscribes once. attach() and detach() on the main
 * thread track the current activity through a weak reference. A message that arrives with no live
 * activity waits until the next attach(). Confirming the tip opens the login dialog.
 */
package cn.zenrevik.kwmusiccar.util

import android.app.Activity
import cn.zenrevik.base.util.ThreadUtils
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils
import java.lang.ref.WeakReference
import event.EventBus
import event.EventKeys
import app.player.event.EmptyUserListener

object KickOutLoginTipMgr {
    private var pendingMessage: String? = null
    private var currentActivity: WeakReference<Activity>? = null
    private val listener: EmptyUserListener = object : EmptyUserListener() {
        override fun onAdError(bLogin: Boolean, response: String?, errorCode: Int) {
            // Codes 2 and 3 share one message and 111 has another. Any other code clears a
            // still-pending message.
            if (2 == errorCode) {
                pendingMessage = "您的登录信息失效了，请重新登录"
            } else if (111 == errorCode) {
                pendingMessage = "账号已注销，请重新登录"
            } else if (3 == errorCode) {
                pendingMessage = "您的登录信息失效了，请重新登录"
            } else {
                pendingMessage = null
            }
            KickOutLoginTipMgr.showPendingTip()
        }
    }

    private fun showPendingTip() {
        // The message is cleared before the dialog opens, so each message is shown at most once.
        // Without a live activity it stays pending.
        if (pendingMessage != null && currentActivity != null) {
            val activity = currentActivity!!.get()
            if (activity != null) {
                val message: String? = pendingMessage
                pendingMessage = null
                DialogUtils.showPendingActionDialog(
                    activity,
                    "星河提示",
                    message
                ) { onTipConfirmed(activity) }
            }
        }
    }

    private fun onTipConfirmed(context: Activity) {
        DialogUtils.showLoginDialog(context)
    }

    fun register() {
        EventBus.getInstance().subscribe(EventKeys.KICK_OUT_LOGIN, listener)
    }

    fun attach(activity: Activity) {
        ThreadUtils.assertMain { "KickOutLoginTipMgr#attach() must run in mainThread" }
        currentActivity = WeakReference<Activity>(activity)
        showPendingTip()
    }

    fun detach(activity: Activity) {
        ThreadUtils.assertMain { "KickOutLoginTipMgr#detach() must run in mainThread" }
        // Clears only when the same activity is leaving, so a late detach of an old activity keeps
        // a newer attachment.
        if (currentActivity?.get() == activity) {
            currentActivity = null
        }
    }
}
