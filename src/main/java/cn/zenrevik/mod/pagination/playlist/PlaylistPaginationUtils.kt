/*
 * Persists a single playlist pagination state (sessionId, nextPage, pageSize, triggerThreshold) as
 * JSON under "playlist_pagination_config" in PreferenceStore's "PlayControl" group. It also posts
 * page-load start and finish callbacks to listeners on the UI thread. Clearing stores an empty
 * string, which the readers treat as no config. loadConfigFromLocal validates the stored values
 * and builds the object through the supplied factory, and it erases the store on invalid or
 * unparsable data. updateNextPage edits only nextPage in the stored JSON, so it does nothing until
 * saveConfigToLocal has written a config.
 */
package cn.zenrevik.mod.pagination.playlist

import logging.Logger
import cn.zenrevik.base.util.ThreadUtils
import h8.PaginationConfig
import h8.PaginationConfigFactory
import paginator.PaginationListener
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import prefs.PreferenceStore

/**
 * Playlist pagination utils
 * Handles local storage and callback notification for playlist pagination config
 */
object PlaylistPaginationUtils {

    /**
     * Save pagination state to local storage
     * @param configJson JSON serialized string. [null] means clear local config.
     */
    private fun savePlaylistConfigRaw(configJson: String?) {
        // Null becomes an empty string, which getRawConfig's callers treat as absent.
        PreferenceStore.putString(
            "PlayControl",
            "playlist_pagination_config",
            configJson ?: "",
            false)
    }

    /**
     * clear All listeners
     */
    fun clearListeners(list: CopyOnWriteArrayList<PaginationListener>) {
        // The size is read before clearing so the log reports how many listeners were removed.
        val originalSize = list.size
        list.clear()
        Logger.info("PlaylistPaginationUtils",
            "clearListeners: cleared $originalSize listeners")
    }

    /**
     * clear Cached pagination state
     */
    fun resetConfig() {
        savePlaylistConfigRaw(null)
    }

    /**
     * Notify load finished callback
     */
    fun dispatchPageLoadFinishedOnUiThread(
        listeners: List<PaginationListener>,
        sessionId: String,
        page: Int,
        success: Boolean,
        loadedCount: Int,
        total: Int,
        isLastPage: Boolean) {

        // An empty list skips both the log and the UI-thread post.
        if (listeners.isEmpty()) {
            return
        }

        Logger.info("PlaylistPaginationUtils",
            "dispatchPageLoadFinished: sessionId=$sessionId, page=$page, success=$success, " +
                "loadedCount=$loadedCount, total=$total, isLastPage=$isLastPage, listeners=${listeners.size}")

        // The list is iterated when the posted block runs on the UI thread, not at call time.
        ThreadUtils.runOnUiThread {
            for (listener in listeners) {
                // Each listener is guarded separately, so one that throws does not stop the rest
                // from being notified.
                try {
                    listener.onPageLoadFinished(sessionId, page, success, loadedCount, total, isLastPage)
                } catch (e: Throwable) {
                    Logger.error("PlaylistPaginationUtils", "notifyPageLoadFinished failed", e)
                }
            }
        }
    }

    /**
     * Notify load start callback
     */
    fun dispatchPageLoadStartOnUiThread(listeners: List<PaginationListener>, sessionId: String, page: Int) {
        if (listeners.isEmpty()) return
        ThreadUtils.runOnUiThread {
            for (listener in listeners) {
                try {
                    listener.onPageLoadStart(sessionId, page)
                } catch (e: Throwable) {
                    Logger.error("PlaylistPaginationUtils", "dispatchPageLoadStart failed", e)
                }
            }
        }
    }

    /**
     * Get raw config JSON string from preference store
     */
    fun getRawConfig(): String? {
        return PreferenceStore.getString(
            "PlayControl",
            "playlist_pagination_config",
            "")
    }

    /**
     * Validate playlist pagination config
     */
    fun isValidConfig(config: PaginationConfig): Boolean {
        // These are the same bounds loadConfigFromLocal checks; for example, pageSize 0 or an
        // empty sessionId is rejected.
        return config.sessionId.isNotEmpty()
            && config.nextPage >= 0
            && config.pageSize > 0
            && config.triggerThreshold > 0
    }

    /**
     * Load pagination config from local storage
     */
    fun loadConfigFromLocal(
        factory: PaginationConfigFactory,
    ): PaginationConfig? {
        val rawConfig = getRawConfig()
        if (rawConfig.isNullOrEmpty()) {
            return null
        }

        try {
            val obj = JSONObject(rawConfig)
            // A missing string reads as "" and a missing int as 0. A missing pageSize or
            // triggerThreshold therefore fails the check below, while a missing nextPage becomes 0
            // and passes.
            val sessionId = obj.optString("sessionId")
            val nextPage = obj.optInt("nextPage")
            val pageSize = obj.optInt("pageSize")
            val triggerThreshold = obj.optInt("triggerThreshold")

            if (sessionId.isNullOrEmpty() || nextPage < 0 || pageSize <= 0 || triggerThreshold <= 0) {
                Logger.warn("PlaylistPaginationUtils", "loadConfigFromLocal invalid config params")
                // Invalid stored data is erased, so later loads return null at the empty check
                // instead of parsing it again.
                resetConfig()
                return null
            }

            val config = factory.create(
                sessionId, nextPage, pageSize, triggerThreshold)
            // When the factory rejects the values, the stored config is cleared and null is
            // returned.
            if (config == null) {
                Logger.warn("PlaylistPaginationUtils", "loadConfigFromLocal factory returned null")
                resetConfig()
            } else {
                Logger.debug("PlaylistPaginationUtils",
                    "loadConfigFromLocal loaded: $sessionId")
            }
            return config
        } catch (e: Throwable) {
            // Unparsable JSON is also erased, so the failure is logged only once.
            Logger.error("PlaylistPaginationUtils", "loadConfigFromLocal parse config failed", e)
            resetConfig()
            return null
        }
    }

    /**
     * Save playlist pagination state to preference store
     */
    fun saveConfigToLocal(config: PaginationConfig?) {
        if (config == null) {
            savePlaylistConfigRaw(null)
            Logger.info("PlaylistPaginationUtils", "saveConfigToLocal config cleared")
            return
        }

        try {
            val obj = JSONObject()
            obj.put("sessionId", config.sessionId)
            obj.put("nextPage", config.nextPage)
            obj.put("pageSize", config.pageSize)
            obj.put("triggerThreshold", config.triggerThreshold)
            savePlaylistConfigRaw(obj.toString())
            Logger.info("PlaylistPaginationUtils", "saveConfigToLocal saved: $config")
        } catch (e: Throwable) {
            Logger.error("PlaylistPaginationUtils", "saveConfigToLocal failed $config", e)
            // On a serialization failure, the store is cleared rather than left holding the
            // previous state.
            savePlaylistConfigRaw(null)
        }
    }

    /**
     * Update playlist pagination config state (updates only nextPage)
     */
    fun updateNextPage(page: Int) {
        // A negative page is rejected before the store is read.
        if (page < 0) {
            Logger.warn("PlaylistPaginationUtils", "Invalid page: $page")
            return
        }

        val rawConfig = getRawConfig()
        if (rawConfig.isNullOrEmpty()) {
            Logger.warn("PlaylistPaginationUtils", "No config to update")
            return
        }

        try {
            // The other stored fields are kept as they are; for example, with nextPage 2 stored,
            // updateNextPage(3) changes only nextPage. A parse failure here is only logged, and
            // the store is not reset.
            val obj = JSONObject(rawConfig)
            obj.put("nextPage", page)
            savePlaylistConfigRaw(obj.toString())
            Logger.info("PlaylistPaginationUtils", "Updated nextPage to $page")
        } catch (e: Throwable) {
            Logger.error("PlaylistPaginationUtils", "Update page failed", e)
        }
    }
}
