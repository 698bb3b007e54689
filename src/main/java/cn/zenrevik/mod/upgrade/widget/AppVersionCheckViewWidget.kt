/*
 * Shows the app update check as a clickable row whose label follows
 * AppVersionCheckGlobal.checkStateFlow. bind starts a main-thread coroutine that collects the flow
 * into showState and then asks AppVersionCheckGlobal to refresh, while unbind cancels that
 * coroutine. Attaching and detaching the view hand it to AppVersionCheckGlobal.bindWidget and
 * unBindWidget. A click moves the check to its next step only when the network is connected.
 */
package cn.zenrevik.mod.upgrade.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.zenrevik.base.util.NetworkUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.base.util.ClickUtils
import app.activity.ResolutionUtils
import app.activity.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import widget.UpdateWidget

/**
 * 版本检测封装Widget
 */
class AppVersionCheckViewWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), UpdateWidget, View.OnClickListener {

    companion object

    /**
     * Collector started by bind, kept so that unbind can cancel it and stop label updates.
     */
    private var updateJob: Job? = null
    private var messageView: TextView? = null

    init {
        LayoutInflater.from(getContext())
            .inflate(ResolutionUtils.resolveLayoutRes(R.layout.widget_app_version_check), this, true)
        setBackgroundResource(R.drawable.btn_batch_operation_add_selector)
        messageView = findViewById(R.id.tv_version_check_message)
        setOnClickListener(this)
    }

    /**
     * 更新显示文案
     * @param state 当前状态
     */
    private fun showState(state: AppVersionCheckState.State) {
        // Each listed state has its own label, and every other state falls back to the
        // check-for-updates text; for example, DOWNLOADING with value 42 reads as 42 percent.
        when (state) {
            AppVersionCheckState.State.CHECKING -> messageView?.text = "检测中，请稍候..."
            AppVersionCheckState.State.DOWNLOADING -> messageView?.text = "下载中 ${state.value}%"
            AppVersionCheckState.State.DOWNLOAD_SUCCESS -> messageView?.text = "立即安装"
            else -> messageView?.text = "检查更新"
        }
    }

    override fun unbind() {
        updateJob?.cancel()
    }

    override fun bind() {
        // Main.immediate runs collection on the main thread without re-dispatching when already
        // there, so showState can set the TextView directly.
        updateJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            AppVersionCheckGlobal.checkStateFlow.collect {
                showState(it)
            }
        }
        AppVersionCheckGlobal.checkAndRefresh()
    }

    fun setMessageColor(color: Int) {
        messageView?.setTextColor(color)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AppVersionCheckGlobal.bindWidget(this)
    }

    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped before any network check or state change.
        if (ClickUtils.isFastClick()) {
            return
        }

        if (NetworkUtils.isNetworkConnected()) {
            AppVersionCheckGlobal.checkAndMoveToNext()
        } else {
            ToastUtil.postToastForced("当前无网络，请检查网络连接")
        }
    }

    override fun onDetachedFromWindow() {
        AppVersionCheckGlobal.unBindWidget(this)
        super.onDetachedFromWindow()
    }

}
