/*
 * Runs the upgrade flow as a singleton state machine. checkAndMoveToNext reads the stored state
 * and picks an action: start a version check, show a toast, or install. The check job and the
 * download callbacks pass each new state to onStateChanged, which stores it in
 * AppVersionCheckState and then emits it on stateEvents from the main-dispatcher scope.
 * checkStateFlow shares those events with collectors and drops repeats. bindWidget and
 * unBindWidget must run on the main thread.
 */
package cn.zenrevik.mod.upgrade.widget

import android.os.Looper
import logging.Logger
import app.activity.ToastUtil
import cn.zenrevik.mod.upgrade.UserCheckImplV2
import cn.zenrevik.mod.upgrade.util.FileUtil
import cn.zenrevik.mod.upgrade.widget.AppVersionCheckState.State
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import model.UpgradeStatistics
import widget.UpdateWidget

object AppVersionCheckGlobal {

    private const val TAG = "AppVersionCheckGlobal"

    /**
     * A plain HashSet, touched only by bindWidget and unBindWidget, which both check for the main
     * thread first.
     */
    private val widgets = HashSet<UpdateWidget>()
    private val userCheckImpl: UserCheckImplV2 by lazy { UserCheckImplV2() }
    /**
     * Kept so that each new check cancels the previous one before it starts.
     */
    private var currentJob: Job? = null

    /**
     * SupervisorJob keeps the scope alive when one child fails, and uncaught errors are only
     * logged.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, e ->
        Logger.d(TAG, "coroutineException. $e")
    })

    /**
     * This flow has no replay and is shared with replay 0, so events emitted while nobody collects
     * are lost; checkAndRefresh re-emits the stored state for that case.
     */
    private val stateEvents = MutableSharedFlow<State>()

    // Emits only when the state name or its value actually changes
    val checkStateFlow: Flow<State> = stateEvents.shareIn(scope, SharingStarted.Lazily, 0)
        .distinctUntilChangedBy { it.name + "_" + it.value }

    private fun checkMainThread(method: String) {
        check(Looper.getMainLooper() == Looper.myLooper()) { "Widget [$method] should run in main thread" }
    }

    private fun installNow() {
        userCheckImpl.startCheck()
    }

    private fun doStartCheckVersion() {
        currentJob?.cancel()
        onStateChanged(State.CHECKING)
        // The check runs on IO, and once checkVersion returns, the state goes back to INIT
        // whatever the outcome.
        currentJob = CoroutineScope(Dispatchers.IO).launch {
            userCheckImpl.checkVersion()
            onStateChanged(State.INIT)
        }
    }

    /**
     * The state is stored before it is emitted, so a collector that calls getState sees the new
     * state.
     */
    private fun onStateChanged(state: State) {
        scope.launch {
            AppVersionCheckState.setState(state)
            stateEvents.emit(state)
        }
    }

    /**
     * Updates the stored state without emitting it, so collectors still see DOWNLOAD_ERROR until
     * checkAndRefresh or another change.
     */
    private fun resetState() {
        State.DOWNLOADING.value = 0
        AppVersionCheckState.setState(State.INIT)
    }

    fun bindWidget(widget: UpdateWidget?) {
        checkMainThread("bindWidget")
        Logger.info(TAG, "$this bindWidget, widget: ${widget?.javaClass?.name}")
        widget?.let {
            widget.bind()
            widgets.add(widget)
        }
    }

    fun checkAndMoveToNext() {
        val state = AppVersionCheckState.getState()
        Logger.info(TAG, "[checkAndMoveToNext] state: ${state.name}")
        when (state) {
            State.INIT -> {
                doStartCheckVersion()
                UpgradeStatistics.logEvent("酷我音乐->关于我们->检查更新")
            }
            State.CHECKING -> {
                ToastUtil.postToastForced("正在检测中，请稍候")
            }
            State.DOWNLOADING -> {
                UpgradeStatistics.logEvent("酷我音乐->关于我们->下载中")
                ToastUtil.postToastForced("正在下载中，请稍候")
            }
            State.DOWNLOAD_SUCCESS -> {
                UpgradeStatistics.logEvent("酷我音乐->关于我们->立即安装")
                installNow()
            }
            State.DOWNLOAD_ERROR -> {
                ToastUtil.postToastForced("下载更新文件失败，请稍后重试")
            }
            State.CLEANING -> {
                ToastUtil.postToastForced("正在清理缓存目录，请稍后重试")
            }
        }
    }

    fun checkAndRefresh() {
        scope.launch {
            val state = AppVersionCheckState.getState()
            Logger.info(TAG, "refreshState: $state")
            stateEvents.emit(state)
        }
    }

    fun onDownloadComplete(success: Boolean) {
        Logger.info(TAG, "[onDownloadComplete] success: $success")
        if (success) {
            onStateChanged(State.DOWNLOAD_SUCCESS)
        } else {
            onStateChanged(State.DOWNLOAD_ERROR)
            FileUtil.cleanApkCache()
            // After 2000 ms the state returns to INIT, so the next checkAndMoveToNext starts a
            // fresh check.
            scope.launch {
                delay(2000)
                resetState()
            }
        }
    }

    /**
     * Progress lives on the shared DOWNLOADING constant, so the dedupe key reads, for example,
     * DOWNLOADING_41, and a change to 42 passes through.
     */
    fun onDownloadProgress(progress: Int) {
        // Repeated calls with the same progress give one event, since the name and value stay
        // unchanged.
        State.DOWNLOADING.value = progress
        onStateChanged(State.DOWNLOADING)
    }

    fun onDownloadStart() {
        onStateChanged(State.DOWNLOADING)
    }

    fun unBindWidget(widget: UpdateWidget?) {
        checkMainThread("unBindWidget")
        Logger.info(TAG, "$this unBindWidget, widget: ${widget?.javaClass?.name}")
        widget?.let {
            widget.unbind()
            widgets.remove(widget)
        }
    }
}
