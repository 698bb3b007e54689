/*
 * Pages a playlist in the background: a session built from a PlaylistConfig asks its loader for
 * one page at a time and moves its page cursor forward when the loader reports success. Loads are
 * triggered by start(), by a restored stored config, and by a play-control event each time a track
 * is loaded. Each trigger proceeds only when the player and list manager are ready, the current
 * list still matches the one captured when the session was created, and few enough tracks remain.
 * All session state is guarded by one shared lock, and a sequence number plus an identity check
 * against the current session drop callbacks from replaced or stale requests. Loader calls and
 * their callbacks run on one daemon worker thread, while listeners are notified through the
 * UI-thread dispatch helpers.
 */
package cn.zenrevik.mod.pagination.playlist.impl

import account.PlayerManager
import cn.zenrevik.base.bean.ListType
import cn.zenrevik.base.bean.Music
import cn.zenrevik.mod.pagination.playlist.PlaylistPaginationUtils
import event.EventBus
import event.EventKeys
import logging.Logger
import app.player.event.EmptyPlayerListener
import paginator.PaginationListener
import paginator.PlaybackController
import paginator.PlaylistConfig
import paginator.StoredConfig
import task.Cancelable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds at most one active session at a time, replacing it on start and clearing it on stop or
 * release.
 */
class PlaylistPaginatorMgr(private val savedConfig: StoredConfig? = null) : PlaybackController {

    /**
     * Inner class so it can share the manager's lock and compare itself with the manager's session
     * to tell whether it has been replaced.
     */
    private inner class PaginationSession(config: PlaylistConfig) {
        val loader: PlaylistConfig.Loader = config.loader
        /**
         * Page size and threshold are clamped to at least 1. A pageSize of 0 would make the end
         * test "added < pageSize" never true, so the session would never end.
         */
        val pageSize: Int = config.pageSize.coerceAtLeast(1)
        private val triggerThreshold: Int = config.triggerThreshold.coerceAtLeast(1)
        val sessionId: String = config.sessionId
        /**
         * The list name is captured once. If no list is playing at creation it is null, and
         * isListValid then rejects every later load for this session.
         */
        private val listName: String? = PlayerManager.playControl().currentList()?.name


        // Page index requested by the next load
        @Volatile
        private var startOffset = config.startOffset.coerceAtLeast(0)
        /**
         * Stays -1 until the first successful page reports a total.
         */
        @Volatile
        private var total = -1
        @Volatile
        private var endReached = false
        @Volatile
        var loading = false
            private set
        /**
         * Touched only under the lock. It increases once per scheduled load, and callbacks carry
         * the value they captured so older replies can be told apart.
         */
        private var requestSeq = 0
        @Volatile
        private var pending: Cancelable? = null


        /**
         * Checks the cheap locked state first, then player readiness, then the list identity. Only
         * auto loads also apply the remaining-tracks threshold.
         */
        private fun canLoadNextPage(auto: Boolean): Boolean {
            synchronized(lock) {
                val sessionChanged = session != this
                if (sessionChanged || endReached || loading) {
                    Logger.warn(
                        "PlaylistPaginatorMgr",
                        "canLoadNextPage false: sessionChanged=$sessionChanged ended=$endReached loading=$loading"
                    )
                    return false
                }
            }
            if (!isPlayControlOrListReady())
                return false
            if (!isListValid())
                return false
            return !auto || shouldAutoLoad()
        }


        /**
         * Clears the in-flight markers first so a new load may start. An ended session clears the
         * persisted config, while an unfinished one persists its next page index so a restore
         * resumes there.
         */
        private fun finishLoad(requestPage: Int, success: Boolean, added: Int) {
            val finished: Boolean
            val page: Int
            synchronized(lock) {
                pending = null
                loading = false
                finished = endReached
                page = startOffset
            }
            if (finished) {
                PlaylistPaginationUtils.resetConfig()
            } else {
                PlaylistPaginationUtils.updateNextPage(page)
            }

            notifyLoadFinished(
                sessionId = sessionId,
                requestPage = requestPage,
                success = success,
                added = added,
                total = total,
                finished = endReached,
            )
        }

        /**
         * Ignores stale requests. If the playing list changed since the session began, the session
         * is marked ended so it stops loading and its stored config is reset. Otherwise
         * startOffset is left unchanged, so the next trigger retries the same page.
         */
        fun handleError(requestSeq: Int, pageIndex: Int, code: Int, message: String?) {
            Logger.debug(
                "PlaylistPaginatorMgr",
                "handleError page=$pageIndex code=$code msg=$message sessionId=$sessionId"
            )
            if (!validateRequest(requestSeq)) return


            val currentListName = PlayerManager.playControl().currentList()?.name

            if (currentListName != listName) {
                Logger.warn("PlaylistPaginatorMgr", "handleError list changed, sessionId=$sessionId")
                synchronized(lock) { endReached = true }
                finishLoad(pageIndex, false, 0)
                return
            }

            finishLoad(pageIndex, false, 0)
        }

        private fun isListValid(): Boolean {
            val currentList = PlayerManager.playControl().currentList()
            if (currentList == null) {
                Logger.warn("PlaylistPaginatorMgr", "isListValid false: no playing list")
                return false
            }

            // Radio lists are never paged.
            if (currentList.listType == ListType.LIST_RADIO) {
                Logger.warn("PlaylistPaginatorMgr", "isListValid false: radio list not supported")
                return false
            }

            val currentListName = currentList.name
            if (currentListName==null) {
                Logger.warn("PlaylistPaginatorMgr", "isListValid false: no list name")
                return false
            }
            if (currentListName != listName) {
                Logger.warn("PlaylistPaginatorMgr", "isListValid false: list mismatch")
                return false
            }

            return true
        }


        private fun isPlayControlOrListReady(): Boolean {
            if (!PlayerManager.playControl().isReady) {
                Logger.warn("PlaylistPaginatorMgr", "isPlayControlOrListReady false: playControl not ready")
                return false
            }

            if (!PlayerManager.listManager().isReady()) {
                Logger.warn("PlaylistPaginatorMgr", "isPlayControlOrListReady false: listMgr not ready")
                return false
            }
            return true
        }


        /**
         * Loading is rechecked and claimed under the lock because canLoadNextPage released it. Of
         * two concurrent triggers, only the first gets through; the second sees loading and
         * returns.
         */
        private fun scheduleLoadNextPage() {
            val pageIndex: Int
            val currentSeq: Int
            synchronized(lock) {
                if (endReached || loading) {
                    Logger.verbose(
                        "PlaylistPaginatorMgr",
                        "loadNextPage skipped $sessionId: ended=$endReached loading=$loading"
                    )
                    return
                }
                loading = true
                requestSeq += 1
                currentSeq = requestSeq
                pageIndex = startOffset
            }

            Logger.info(
                "PlaylistPaginatorMgr",
                "loadNextPage start $sessionId page=$pageIndex pageSize=$pageSize list=$listName total=$total"
            )
            notifyLoadStart(sessionId, pageIndex)

            // The loader runs on the worker, and each callback re-posts to the same worker, so
            // state updates are serialized with other worker tasks whichever thread the loader
            // replies on.
            executeOnWorker {
                val callback = object : PlaylistConfig.Loader.Callback {
                    override fun onSuccess(pageIndex: Int, added: Int, total: Int, append: Boolean) {
                        executeOnWorker {
                            if (validateRequest(currentSeq)) {
                                synchronized(lock) {
                                    // The cursor follows the page the loader reports. For example,
                                    // with pageSize 20, a reply for page 2 with 20 added sets
                                    // startOffset to 3 and keeps going, while 7 added marks the
                                    // end.
                                    startOffset = pageIndex + 1
                                    this@PaginationSession.total = total
                                    endReached = added < pageSize
                                }
                                finishLoad(pageIndex, true, added)
                            }
                        }
                    }

                    override fun onFailure(pageIndex: Int, code: Int, message: String?) {
                        executeOnWorker {
                            handleError(currentSeq, pageIndex, code, message)
                        }
                    }
                }

                // A throwing loader is turned into a failure with code -1, handled in a later
                // worker task.
                val cancelable = try {
                    loader.load(pageIndex, pageSize, callback)
                } catch (t: Throwable) {
                    Logger.error("PlaylistPaginatorMgr", "loader.load throw, sessionId=$sessionId page=$pageIndex", t)

                    executeOnWorker { handleError(currentSeq, pageIndex, -1, t.message) }
                    return@executeOnWorker
                }


                // A handle is attached only if this same request is still loading in the current
                // session. Callbacks are queued behind this task on the single worker, so they
                // cannot have finished it yet. Only a cancel or a replacement from another thread
                // can make the check fail, and the returned handle is then cancelled.
                val attachOk = synchronized(lock) {
                    val ok = session == this && requestSeq == currentSeq && loading
                    if (ok) pending = cancelable
                    ok
                }
                if (!attachOk && cancelable != null) {
                    runCatching { cancelable.cancel() }
                }
            }

        }


        /**
         * Remaining counts from the current index. For example, a list of size 50 at index 47
         * leaves 3, which loads with a threshold of 5, while index 40 leaves 10, which does not.
         */
        private fun shouldAutoLoad(): Boolean {
            val idx = PlayerManager.playControl().currentIndex
            val size = PlayerManager.playControl().currentList()?.size?:0
            if (idx < 0 || size <= 0) {
                Logger.warn("PlaylistPaginatorMgr", "shouldAutoLoad false: invalid index $idx or size $size")
                return false
            }
            val remaining = size - idx
            Logger.verbose("PlaylistPaginatorMgr", "shouldAutoLoad: remaining=$remaining, triggerThreshold=$triggerThreshold")
            return remaining <= triggerThreshold
        }


        /**
         * A reply is accepted only if this session is still current and no newer load has been
         * scheduled since.
         */
        private fun validateRequest(requestSeq: Int): Boolean {
            var valid = false
            synchronized(lock) {
                if (session != this || requestSeq != this.requestSeq) {
                    Logger.warn("PlaylistPaginatorMgr", "validateRequest session or gen mismatch, sessionId=$sessionId")
                } else {
                    valid = true
                }
            }
            return valid
        }


        /**
         * Does not mark the session ended. A replaced session's late callbacks are still dropped
         * because validateRequest sees it is no longer current.
         */
        fun cancel() {
            Logger.info("PlaylistPaginatorMgr", "cancel $sessionId")
            val cancelable = synchronized(lock) {
                val c = pending
                pending = null
                loading = false
                c
            }
            if (cancelable != null) {
                runCatching { cancelable.cancel() }
            }
        }

        fun loadIfAllowed(auto: Boolean): Boolean {
            if (canLoadNextPage(auto)) {
                scheduleLoadNextPage()
                return true
            }
            return false
        }

    }

    companion object

    /**
     * Guards the session reference, the restore flag and the mutable state of every session.
     */
    private val lock = Any()

    @Volatile
    private var session: PaginationSession? = null

    /**
     * Copy-on-write, so a dispatch can iterate while listeners are added or cleared.
     */
    private var listeners = CopyOnWriteArrayList<PaginationListener>()
    /**
     * Restore runs at most once per manager, even when it then finds no usable config.
     */
    private var isRestored: Boolean = false

    @Volatile
    private var observerRegistered: Boolean = false

    /**
     * Lazily created once, so attach and detach always pass the same instance.
     */
    private val playControlObserver: EmptyPlayerListener by lazy {
        object : EmptyPlayerListener() {
            override fun onMusicLoaded(music: Music) {
                tryLoadNextPage()
            }
        }
    }

    /**
     * A single thread orders every loader call, callback, config save and clear. After release
     * shuts it down, later submissions are rejected, and executeOnWorker only logs them.
     */
    private val loadExecutor: ExecutorService by lazy {

        Executors.newSingleThreadExecutor {
            r -> Thread(r, "kw-playlist-paginator").apply { isDaemon = true }
        }
    }

    private fun executeOnWorker(task: () -> Unit) {
        try {
            loadExecutor.execute { task.invoke() }
        } catch (e: Throwable) {
            Logger.error("PlaylistPaginatorMgr", "executeOnWorker throwable", e)
        }
    }

    private fun notifyLoadFinished(
        sessionId: String,
        requestPage: Int,
        success: Boolean,
        added: Int,
        total: Int,
        finished: Boolean,
    ) {
        PlaylistPaginationUtils.dispatchPageLoadFinishedOnUiThread(listeners, sessionId, requestPage, success, added, total, finished)
    }

    private fun notifyLoadStart(sessionId: String, pageIndex: Int) {
        PlaylistPaginationUtils.dispatchPageLoadStartOnUiThread(listeners, sessionId, pageIndex)
    }

    /**
     * Callers in the shown code register and unregister while holding the lock, which keeps the
     * flag and the bus attachment in step.
     */
    private fun registerObserver() {
        if (observerRegistered) return
        observerRegistered = true
        EventBus.getInstance().attach(EventKeys.PLAY_CONTROL, playControlObserver)
    }

    private fun createSession(config: PlaylistConfig): PaginationSession {
        val newSession = PaginationSession(config)
        registerObserver()
        return newSession
    }


    private fun unregisterObserver() {
        if (!observerRegistered) return
        observerRegistered = false
        EventBus.getInstance().detach(EventKeys.PLAY_CONTROL, playControlObserver)

    }

    /**
     * The raw config is checked synchronously, and parsing happens on the worker. Session is
     * checked again after parsing because start may have installed one meanwhile, and in that case
     * the restored config is dropped.
     */
    private fun restoreInner(storedConfig: StoredConfig) {
        val shouldRestore = synchronized(lock) {
            if (session != null || isRestored) {
                Logger.info(
                    "PlaylistPaginatorMgr",
                    "restorePlayListPaginator skipped: " +
                            "session=$session, isRestored=$isRestored"
                )
                return@synchronized false
            }
            isRestored = true
            true
        }
        if (!shouldRestore) return


        val raw = PlaylistPaginationUtils.getRawConfig()
        if (raw.isNullOrEmpty()) {
            Logger.info("PlaylistPaginatorMgr", "restorePlayListPaginator skipped: no valid config1")
            return
        }
        executeOnWorker {
            val restored = PlaylistPaginationUtils.loadConfigFromLocal(storedConfig)
            if (restored == null) {
                Logger.warn("PlaylistPaginatorMgr", "restorePlaylistPaginator skipped: no valid config")
                return@executeOnWorker
            }

            synchronized(lock) {
                if (session != null) {
                    Logger.warn("PlaylistPaginatorMgr", "restorePlaylistPaginator skipped: afterLoad, session=$session")
                    return@executeOnWorker
                }
                session = createSession(restored)
                Logger.info("PlaylistPaginatorMgr", "restore ok, config=$restored")
            }

            tryLoadNextPage()
        }

    }

    /**
     * Returns null when no session exists, otherwise whether a load was scheduled.
     */
    private fun tryLoadNextPage(): Boolean? = session?.loadIfAllowed(auto = true)

    /**
     * The previous session is swapped out under the lock and cancelled outside it. The save is
     * queued before tryLoadNextPage posts its load, so on the single worker the save runs first.
     */
    override fun start(config: PlaylistConfig) {
        Logger.info("PlaylistPaginatorMgr", "start config=$config")
        if (!PlaylistPaginationUtils.isValidConfig(config)) {
            Logger.debug("PlaylistPaginatorMgr", "start failed: config is invalid")
            return
        }

        val old = synchronized(lock) {
            val prev = session
            session = createSession(config)
            Logger.info("PlaylistPaginatorMgr", "start ok, config=$config")
            prev
        }

        old?.cancel()
        executeOnWorker {
            runCatching { PlaylistPaginationUtils.saveConfigToLocal(config) }
        }
        tryLoadNextPage()
    }

    /**
     * Detaching the observer stops track-loaded events from triggering loads until the next start.
     */
    override fun stop() {
        Logger.info("PlaylistPaginatorMgr", "stop")

        val old = synchronized(lock) {
            val prev = session
            session = null
            unregisterObserver()
            prev
        }

        old?.cancel()
        // Clearing runs on the worker after any queued save, and only when a config is stored.
        executeOnWorker {
            if (!PlaylistPaginationUtils.getRawConfig().isNullOrEmpty()) {
                runCatching { PlaylistPaginationUtils.resetConfig() }
            }

        }

    }

    override fun restore() {
        Logger.info("PlaylistPaginatorMgr", "restore $savedConfig")
        savedConfig?.let { restoreInner(it) }
    }

    override fun recycle() {
    }

    /**
     * Does what stop does except clearing the stored config, then also drops the listeners and
     * shuts the worker down.
     */
    override fun release() {
        Logger.debug("PlaylistPaginatorMgr", "release")
        clearListeners()
        val old = synchronized(lock) {
            val prev = session
            session = null
            unregisterObserver()
            prev
        }
        old?.cancel()
        loadExecutor.shutdown()
    }

    fun clearListeners() {
        PlaylistPaginationUtils.clearListeners(listeners)
    }

}
