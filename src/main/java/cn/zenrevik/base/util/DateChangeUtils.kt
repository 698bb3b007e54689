/*
 * Keeps a process-wide list of DateChangeListener objects and notifies each one when the system
 * date or clock changes. The first addCallback registers one BroadcastReceiver on the application
 * context, and later calls only add to the list.
 */
package cn.zenrevik.base.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import cn.zenrevik.application.App

object DateChangeUtils {
    private var receiver: BroadcastReceiver? = null
    private val callbacks = ArrayList<DateChangeListener>()

    interface DateChangeListener {
        fun onDateChanged()
    }

    private fun registerReceiverIfNeeded() {
        ThreadUtils.checkMainThread { "DateChangeUtils#registerReceiverIfNeeded must call in mainThread" }
        // Registration happens at most once, because receiver stays non-null after the first call
        // and later listeners reuse it.
        if (!callbacks.isNullOrEmpty() && receiver == null) {
            val dateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // 倒序遍历，回调中移除监听不影响遍历
                    for (i in callbacks.size - 1 downTo 0) {
                        val listener = callbacks[i]
                        listener.onDateChanged()
                    }
                }
            }
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_DATE_CHANGED)
            // TIME_CHANGED fires when the clock is set, and DATE_CHANGED fires when the date rolls
            // over.
            filter.addAction(Intent.ACTION_TIME_CHANGED)
            App.getApplication().registerReceiver(dateReceiver, filter)
            receiver = dateReceiver
        }
    }

    fun addCallback(callback: DateChangeListener) {
        ThreadUtils.runOnMainThread {
            // Duplicate listeners are skipped, so each listener is called once per broadcast.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
                registerReceiverIfNeeded()
            }
        }
    }
}
