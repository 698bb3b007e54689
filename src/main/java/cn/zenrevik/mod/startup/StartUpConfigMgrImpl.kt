/*
 * Holds the app's startup config in memory and refreshes it on the IO dispatcher.
 * fetchStartUpConfig, also run by refresh, first loads an encrypted cached copy and then requests
 * the remote config, suspending until the API answers through ResumeCallback. A successful remote
 * result replaces the in-memory value, and afterwards listeners are notified through the event
 * bus, while getStartUpConfig returns whatever was set last.
 */
package cn.zenrevik.mod.startup

import api.MusicApi
import cache.CacheManager
import client.ClientInfo
import cn.zenrevik.base.bean.quku.StartUpConfig
import cn.zenrevik.base.util.ClientInfoUtil
import cn.zenrevik.base.util.CryptoUtil
import event.EventBus
import event.EventKeys
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import app.model2.RequestResult
import org.json.JSONObject
import startupconfig.StartUpConfigMgr
import app.startup2.StartUpConfigParser
import app.network.StorageDirs
import java.net.URLDecoder
import kotlin.coroutines.suspendCoroutine

class StartUpConfigMgrImpl : StartUpConfigMgr {
    /**
     * If the fetch throws, this logs it and the event-bus notification at the end of the fetch is
     * skipped.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ErrorHandler()

    /**
     * Holds a default StartUpConfig until a fetch assigns a cached or remote value.
     */
    private var config: StartUpConfig = StartUpConfig()

    override fun getStartUpConfig(): StartUpConfig {
        return config
    }

    override fun refresh() {
        fetchStartUpConfig()
    }

    override fun release() {

    }

    fun fetchStartUpConfig() {
        // Each call starts its own coroutine in a new scope, so overlapping refreshes both write
        // config.
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val encryptDataConfigKey = ClientInfoUtil.getClientId(ClientInfo())

            // Use the cached, encrypted config first while the remote one is requested
            if (CacheManager.getInstance().contains("QUKU_CACHE", encryptDataConfigKey)) {
                val encryptedText = CacheManager.getInstance().getString("QUKU_CACHE", encryptDataConfigKey)
                // The cached text is URL-encoded, so it is decoded before decryption.
                val decodeId = URLDecoder.decode(encryptedText)


                val decryptedResult = CryptoUtil.decrypt(decodeId, StorageDirs.getCacheRoot())
                // If decrypt returns null, the cached entry is skipped and the remote
                // request below is still made.
                decryptedResult?.let { config = parseConfig(it) }

                Logger.log("StartUpConfig", "cache config $config")
            }

            val remoteRequest = fetchRemoteConfig()

            // Null when the request failed or carried no data; config then keeps the cached or
            // earlier value.
            val newConfig = remoteRequest.getData()?.takeIf { remoteRequest.isOk }

            if (newConfig != null) {
                config = newConfig

                Logger.log("StartUpConfig", "new config $config")
            }

            // Posted even when nothing new was loaded, in which case listeners receive the
            // existing or default config.
            EventBus.getInstance().post(EventKeys.START_UP_CONFIG, ConfigUpdateCallback(this@StartUpConfigMgrImpl))

        }
    }

    private fun parseConfig(json: String): StartUpConfig {
        try {
            val jsonObject = org.json.JSONObject(json)
            val parser = StartUpConfigParser
            val result = parser.parse(jsonObject)
            // Null data or any parse exception yields a default config, so a corrupt cache entry
            // resets config to defaults.
            return result.getData() as StartUpConfig? ?: StartUpConfig()
        } catch (_: Exception) {
            return StartUpConfig()
        }
    }

    private suspend fun fetchRemoteConfig(): RequestResult<StartUpConfig> {
        return suspendCoroutine { continuation ->
            MusicApi.requestStartUpConfig(
                ResumeCallback(continuation)
            )
        }
    }

    companion object
}
