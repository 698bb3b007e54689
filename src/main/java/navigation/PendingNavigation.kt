/*
 * Holds at most one deferred navigation action. It runs and then clears that action the next time
 * a MainActivity reports ON_RESUME. Other activities and other events leave the action pending.
 */
package navigation

import logging.Logger
import android.app.Activity
import androidx.lifecycle.Lifecycle
import app.activity.ActivityLifecycleHub
import cn.zenrevik.kwmusiccar.ui.MainActivity

class PendingNavigation : ActivityLifecycleHub.ActivityLifecycleListener {

  // 延迟跳转闭包
  private var pendingAction: Runnable? = null
  override fun onActivityLifecycleEvent(activity: Activity, event: Lifecycle.Event) {
    Logger.i("OnActivityLifecycleListenerForNavHome", "activity:$activity onActivityLifecycleEvent-event$event")
    if (activity is MainActivity && event === Lifecycle.Event.ON_RESUME) {
      pendingAction?.run()
      pendingAction = null
    }
  }

  fun setPendingAction(action: Runnable) {
    pendingAction = action
  }
}
