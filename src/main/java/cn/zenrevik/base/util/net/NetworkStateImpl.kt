/*
 * Tracks the device's network connection and tells a listener when the computed state changes. A
 * connectivity broadcast receiver, registered in attach, triggers fetchNetworkInfo, which reads
 * ConnectivityManager on the IO dispatcher and then returns to the main thread. There it compares
 * the result with the last delivered state and calls the listener only on a difference. attach
 * must come before release, which cancels the pending fetch and unregisters the receiver.
 */
package cn.zenrevik.base.util.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.player.api.NetworkInfoData
import app.player.api.NetworkStateListener
import app.player.api.NetworkUtils
import app.player.api.ResourceHolder

class NetworkStateImpl(
    private val context: Context?,
    val listener: NetworkStateListener?
) : ResourceHolder {

    companion object {
        private const val TAG = "NetworkStateUtil"
    }

    /**
     * Handle of the most recent fetch; each new fetch cancels it so that normally only the latest
     * result reaches the listener.
     */
    private var job: Job? = null

    private val receiver: NetworkBroadcastReceiver by lazy {
        NetworkBroadcastReceiver()
    }

    /**
     * Last state handed to the listener; the first fetch is compared against this
     * default-constructed value, and equality decides whether a callback fires.
     */
    private var networkState: NetworkInfoData = NetworkInfoData()

    /**
     * Main.immediate keeps the comparison, the write to networkState and the listener call on the
     * main thread; SupervisorJob keeps the scope usable after one fetch fails, and the handler
     * only logs that failure.
     */
    private val scope = CoroutineScope(
        Dispatchers.Main.immediate + SupervisorJob() +
                ExceptionHandler()
    )

    private class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.info(TAG, " updateNetWorkInfo " + "error " + exception.message)
        }
    }


    inner class NetworkBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            fetchNetworkInfo()
        }
    }

    override fun fetchNetworkInfo() {
        job?.cancel()
        job = scope.launch {
            // The system service query runs on the IO dispatcher; the coroutine resumes on Main
            // with the result.
            val networkInfoState = withContext(Dispatchers.IO) {
                fetchNetworkInfoImmediate()
            }
            if (networkInfoState != networkState) {
                networkState = networkInfoState
                listener?.onNetworkChanged(networkState)
            }
        }
    }

    /**
     * Always returns an object and never throws: with a null context, no ConnectivityManager, no
     * connected and available network, or any exception, the result stays as freshly constructed.
     */
    override fun fetchNetworkInfoImmediate(): NetworkInfoData {
        val networkInfoState = NetworkInfoData()
        try {
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            var networkInfo = manager?.activeNetworkInfo
            // only a connected and available network counts
            networkInfo = if (networkInfo != null && networkInfo.isConnected && networkInfo.isAvailable) {
                networkInfo
            } else {
                null
            }
            if (networkInfo != null) {
                networkInfoState.setConnected(true)
                networkInfoState.setTypeName(networkInfo.typeName)
                // Mobile details come from NetworkUtils, Wi-Fi is stamped with type 5 and "WIFI",
                // and every other transport gets type 0 and "UNKNOW".
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_MOBILE -> {
                        networkInfoState.setMobile()
                        NetworkUtils.fillMobileInfo(context, networkInfoState)
                    }
                    ConnectivityManager.TYPE_WIFI -> {
                        networkInfoState.setWifi()
                        networkInfoState.setType(5)
                        networkInfoState.setTypeString("WIFI")
                    }
                    else -> {
                        networkInfoState.setType(0)
                        networkInfoState.setTypeString("UNKNOW")
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.info(TAG, " fetchNetworkInfoImmediate " + "error " + e.message)
        }
        return networkInfoState
    }

    override fun attach() {
        try {
            Logger.info(TAG, " attach NetworkStateImpl")
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context?.registerReceiver(receiver, filter)
            // Fetches once right away so the listener gets a state without waiting for the first
            // connectivity change.
            fetchNetworkInfo()
        } catch (e: Exception) {
            Logger.info(TAG, " attach " + "error " + e.message)
        }
    }

    override fun release() {
        try {
            Logger.info(TAG, " release NetworkStateImpl")
            job?.cancel()
            job = null
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch below only logs.
            context?.unregisterReceiver(receiver)
        } catch (e: Exception) {
            Logger.info(TAG, " release " + "error " + e.message)
        }
    }
}
