/*
 * Keeps a synchronized registry of live activity instances grouped by their exact runtime class.
 * addActivity appends an instance and removeActivity drops it; the two queries read the earliest
 * instance still registered or whether none remain.
 */
package app.activity

import android.app.Activity
import logging.Logger

object ActivityInstance {

    /**
     * Lists are keyed by each instance's exact runtime class, so a lookup by a superclass finds
     * nothing.
     */
    private val activitys = hashMapOf<Class<*>, ArrayList<Activity>>()

    @Synchronized
    fun <T : Activity> getActivity(activityClass: Class<T>): T? {
        // Index 0 is the earliest-added instance that is still registered.
        return activitys[activityClass]?.getOrNull(0) as? T
    }

    @Synchronized
    fun <T : Activity> isAllDestroyed(activityClass: Class<T>): Boolean {
        Logger.info("ActivityInstance", "onDestroy-isAllActivityInstanceDestroy")
        val list = activitys[activityClass]
        if (list != null) {
            Logger.info("ActivityInstance", "onDestroy-isAllActivityInstanceDestroy-size:${list.size}")
        }
        // A class that was never registered counts as all destroyed.
        return list?.isEmpty() ?: true
    }

    @Synchronized
    fun addActivity(activity: Activity) {
        val list: ArrayList<Activity> = activitys.getOrPut(activity.javaClass) {
            ArrayList()
        }
        list.add(activity)
        Logger.info("ActivityInstance", "onCreate-activity:${activity.hashCode()} size:${list.size}")
    }

    @Synchronized
    fun removeActivity(activity: Activity) {
        val list: ArrayList<Activity> = activitys.getOrPut(activity.javaClass) {
            ArrayList()
        }
        list.remove(activity)
        Logger.info("ActivityInstance", "onDestroy-activity:${activity.hashCode()} size:${list.size}")
    }

}
