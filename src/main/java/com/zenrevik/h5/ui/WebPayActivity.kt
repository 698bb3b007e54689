/*
 * Hosts an H5 page in a pooled KwWebView and relays app events into it through a JS bridge.
 * onCreate reads the launch intent, builds the start URL with appendParams and
 * WebUtils.appendKwFlag, then initWebView obtains the web view and issues the first load before
 * setContentView. initView then places that web view in the layout, creates the bridge and
 * attaches PageListener, which drives the loading view, timing statistics and error handling.
 * Observers attached to EventBus in onCreate forward login, VIP, bind, pay and deep-mode changes
 * to the page through jsInterface. onDestroy detaches those observers, releases the bridge and
 * returns the web view to CacheStrategyManager.
 */
package com.zenrevik.h5.ui

import userinfo.UserInfoHelper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.zenrevik.application.App
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.UserInfo
import cn.zenrevik.base.bean.VipUserInfo
import cn.zenrevik.base.log.LogDef
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog
import cn.zenrevik.base.util.DeviceInfo
import cn.zenrevik.base.util.DeviceUtils2
import cn.zenrevik.base.util.NetworkUtils
import cn.zenrevik.base.util.ScreenHelper
import cn.zenrevik.base.util.StringUtils
import cn.zenrevik.base.util.UrlManagerUtils
import cn.zenrevik.out.R
import com.zenrevik.h5.KwJavaScriptInterface as BaseJsInterface
import com.zenrevik.h5.BaseWebActivity
import com.zenrevik.h5.ScriptCallback as JsValueCallback
import com.zenrevik.h5.JsonResultListener
import com.zenrevik.h5.KwWebView
import com.zenrevik.h5.StringResultListener
import com.zenrevik.h5.KuwoJsBridge as WebJsBridge
import com.zenrevik.h5.KwWebResourceRequest as WebRequestInfo
import com.zenrevik.h5.KwWebResourceResponse as WebResponseInfo
import com.zenrevik.h5.KwSslError as WebSslError
import com.zenrevik.h5.KwSslErrorHandler as WebSslHandler
import com.zenrevik.h5.WebViewHost
import config.DefaultUrlProvider
import logging.Logger
import logging.StatLogger
import event.EventBus
import event.EventKeys
import app.player.PlaylistListener
import app.player.ToggleListener
import app.player.VipInfoListener
import org.json.JSONObject
import pay.PayListener
import pay.PayObserver
import account.PlayerManager
import check.AppLoginChecker
import stats.StatisticsReporter
import app.player.event.EmptyUserListener
import app.model2.BindResult
import app.webview.CacheStrategyManager
import webclient.WebUtils
import webcallback.WebViewCallback
import java.lang.ref.SoftReference
import java.util.regex.Pattern

/**
 * Subclasses customise creation only through the three onCreate hooks and the open members below.
 * StringResultListener and JsonResultListener let the bridge report page results back through
 * onSuccess, onError and onResult.
 */
open class WebPayActivity :
    BaseWebActivity(),
    WebViewHost,
    StringResultListener,
    JsonResultListener {

    // 以软引用保存当前页面实例
    companion object {
        /**
         * Set to the newest activity in onCreate and set to null in onDestroy, so getInstance
         * returns null before creation, after destruction, or once the soft reference is
         * collected.
         */
        var reference: SoftReference<WebPayActivity> = SoftReference<WebPayActivity>(null)

        /**
         * JvmStatic lets Java callers use WebPayActivity.getInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(): WebPayActivity? = reference.get()

        fun setInstance(activity: WebPayActivity?) {
            reference = SoftReference(activity)
        }
    }

    private var webContainer: ViewGroup? = null
    private var isFullScreen = false
    private var isImmer = false
    /**
     * Comes from the key_page_path extra, or from DefaultUrlProvider when that is empty. It
     * becomes the bridge's psrc and the page path in pay-success statistics.
     */
    var pagePath: String? = null
        private set
    private var showQuestion = false
    private var webView: KwWebView? = null
    private var titleView: TextView? = null
    private var loadingView: View? = null
    private var backView: View? = null
    private var jsInterface: WebJsBridge? = null

    /**
     * Set whenever a load is requested. onPageStarted subtracts it to get initTime, and only does
     * so while it is above zero.
     */
    var loadStartTime = 0L
        private set
    /**
     * Reset to 0 by reportInitTime, so each page start yields at most one timing report.
     */
    var pageStartTime = 0L
    private var initTime = 0L
    /**
     * fmpTime is pageFinishTime minus pageStartTime. For example, load at 1000 ms, start at 1300
     * ms and finish at 2100 ms give initTime 300, fmpTime 800 and a logged total of 1100.
     */
    var fmpTime = 0L
    var pageFinishTime = 0L

    /**
     * A non-zero value from the "type" extra hides the back button in initView.
     */
    private var type = 0
    /**
     * traceId, pageId and fromSrc are filled by parseUrl from originalUrl and written into every
     * reportWebEvent line. They stay null if parsing fails.
     */
    private var traceId: String? = null
    private var pageId: String? = null
    private var fromSrc: String? = null
    /**
     * This is the start URL after appendParams and appendKwFlag but without layout parameters.
     * Statistics report it as ORIGINAL_URL and LOACTION.
     */
    private var originalUrl: String? = null
    private var screenHelper: ScreenHelper? = null
    /**
     * Used as the fallback whenever the web view has no URL or shows about:blank. reloadUrl
     * overwrites it with the URL it loads, layout parameters included.
     */
    private var currentUrl: String? = ""

    @JvmField
    var title: String? = "车载VIP"

    /**
     * True when the int extra is 0 or absent, and false for any other value.
     */
    private var useH5CancelLoading = true
    private var useH5Back = true

    /**
     * Each of these stays at -1.0 when the intent lacks the extra. getPaddingArray passes them
     * unchanged into the URL and the full-screen JSON, so the page then receives -1.0.
     */
    private var topPadding = -1.0
    private var bottomPadding = -1.0
    private var leftPadding = -1.0
    private var rightPadding = -1.0
    private var dpr = -1.0
    private var fontScale = -1.0

    /**
     * VIP info callbacks: a failure tells the page refreshVipInfo("2") and a loaded user list
     * tells it "1". The other two callbacks do nothing.
     */
    private val userListener: VipInfoListener = object : VipInfoListener {
        override fun onVipInfoLoaded() {
        }

        override fun onVipInfoFailed(errorCode: Int, errorMsg: String) {
            val jsBridge = this@WebPayActivity.getJsInterface()
            jsBridge?.refreshVipInfo("2")
        }

        override fun onVipInfoRefresh() {
        }

        override fun onVipUsersLoaded(result: List<VipUserInfo>) {
            val jsBridge = this@WebPayActivity.getJsInterface()
            jsBridge?.refreshVipInfo("1")
        }
    }

    /**
     * Keeps the last known session id so the page is told about an sid change only when the value
     * really differs.
     */
    private val userInfoObserver: EmptyUserListener = object : EmptyUserListener() {
        // Falls back to UserInfo.LOGIN_NP when there is no user info or its login type is null.
        private val loginId: String
            get() {
                val info = UserInfoHelper.getUserInfo() ?: return UserInfo.LOGIN_NP
                return info.getLoginType() ?: UserInfo.LOGIN_NP
            }

        // An empty string stands for "no session", both when user info is missing and when its
        // session id is null.
        private val sid: String
            get() {
                val info = UserInfoHelper.getUserInfo() ?: return ""
                return info.getSessionId() ?: ""
            }

        // Captured when the activity object is constructed, before onCreate runs, so the first
        // status change is compared against the sid at that moment.
        private var lastSid: String = this.sid

        // Acts only on success with a live bridge. For example, lastSid "a" and new sid "b" store
        // "b" and call notifySidUpdate, while an equal sid does nothing. Without a bridge, lastSid
        // is left unchanged.
        override fun onAdStatus(isSuccess: Boolean, errorMsg: String) {
            Logger.debug(
                "[WebView]KwWebPayActivity",
                "IUserInfoMgrObserver_OnUserStatusChange-jsInterface:" + this@WebPayActivity.getJsInterface() + " suc:" + isSuccess + " msg:" + errorMsg
            )

            val jsBridge = this@WebPayActivity.getJsInterface()
            if (jsBridge != null && isSuccess) {
                val newSid = this.sid
                Logger.debug(
                    "[WebView]KwWebPayActivity",
                    "IUserInfoMgrObserver_OnUserStatusChange-sid:" + newSid + " lastSid:" + lastSid
                )
                if (newSid != this.lastSid) {
                    Logger.debug("[WebView]KwWebPayActivity", "IUserInfoMgrObserver_OnUserStatusChange-notifySidUpdate")
                    this.lastSid = newSid
                    jsBridge.notifySidUpdate()
                }
            }
        }

        // With a bridge present, lastSid is resynced before the outcome is checked. Sid-based
        // logins get notifySidUpdate plus the two-argument refresh, and other login types get
        // refreshWebLoginMsg("1"). A failed login sends "0" only when the user is no longer logged
        // in.
        override fun onLoginResult(isSuccess: Boolean, errorMsg: String?, errorType: String?) {
            Logger.debug(
                "[WebView]KwWebPayActivity",
                "IUserInfoMgrObserver_OnLogin-jsInterface:" + this@WebPayActivity.getJsInterface() + " suc:" + isSuccess + " msg:" + errorMsg + " errType:" + errorType
            )

            val jsBridge = this@WebPayActivity.getJsInterface()
            if (jsBridge != null) {
                this.lastSid = this.sid
                Logger.debug("[WebView]KwWebPayActivity", "IUserInfoMgrObserver_OnLogin success: " + isSuccess)
                if (isSuccess) {
                    val loginId = this.loginId
                    if (UserInfo.LOGIN_BY_SID == loginId || UserInfo.LOGIN_AUTO_SID == loginId) {
                        Logger.debug("[WebView]KwWebPayActivity", "IUserInfoMgrObserver_OnLogin-jsInterface-[sid]-update")
                        jsBridge.notifySidUpdate()
                        jsBridge.refreshWebLoginMsg(false, "1")
                    } else {
                        Logger.debug("[WebView]KwWebPayActivity", "IUserInfoMgrObserver_OnLogin-jsInterface-[uid]-update")
                        jsBridge.refreshWebLoginMsg("1")
                    }
                } else if (!UserInfoHelper.isLoggedIn()) {
                    jsBridge.refreshWebLoginMsg("0")
                }
            }
        }

        // lastSid is cleared even without a bridge, so the next successful status change with any
        // non-empty sid triggers notifySidUpdate.
        override fun onAdError(isSuccess: Boolean, errorMsg: String, logoutType: Int) {
            Logger.debug(
                "[WebView]KwWebPayActivity",
                "IUserInfoMgrObserver_OnLogout-jsInterface:" + this@WebPayActivity.getJsInterface() + " suc:" + isSuccess + " msg:" + errorMsg + " logoutType:" + logoutType
            )
            this.lastSid = ""
            if (isSuccess) {
                val jsBridge = this@WebPayActivity.getJsInterface()
                jsBridge?.notifyH5Logout()
            }
        }
    }

    /**
     * A successful bind refreshes the page's login message with "1". onPlaylistRefresh is a no-op.
     */
    private val vipObserver: PlaylistListener = object : PlaylistListener {
        override fun onPlaylistLoaded(vipbindInfo: BindResult) {
            val jsBridge = this@WebPayActivity.getJsInterface()
            if (jsBridge != null) {
                Logger.debug("[WebView]KwWebPayActivity", "onBindSucc")
                jsBridge.refreshWebLoginMsg("1")
            }
        }

        override fun onPlaylistRefresh() {}
    }

    /**
     * Forwards deep-mode toggles to the page as 1 or 0 through the top-level applyDeepMode.
     */
    private val payCallback: ToggleListener = ToggleListener { isDeepMode: Boolean -> applyDeepMode(this@WebPayActivity, isDeepMode) }

    /**
     * Shared by the back button and both FAQ views; handleClick picks the action from the clicked
     * view's id.
     */
    private val backClickListener: View.OnClickListener = View.OnClickListener { v: View -> handleClick(v) }

    /**
     * A pay-success statistic is recorded only when payWay is exactly "pay". The login check runs
     * for every result: logged-out users get refreshVipInfo("0") directly, and otherwise only
     * UserInfoHelper.refresh() is called here.
     */
    private val payListener: PayObserver = object : PayListener() {
        override fun onPayResult(payWay: String?) {
            if ("pay" == payWay) {
                val music: Music? = PlayerManager.getInstance().getCurrentMusic()
                StatisticsReporter.reportMusicBagLog(MusicBagLog.LogType.PagePaySuccess, this@WebPayActivity.pagePath, music)
            }

            if (!UserInfoHelper.isLoggedIn()) {
                val jsBridge = this@WebPayActivity.getJsInterface()
                jsBridge?.refreshVipInfo("0")
            } else {
                UserInfoHelper.refresh()
            }
        }

        override fun onBack() {
            this@WebPayActivity.goBackOrFinish()
        }
    }

    /**
     * Final so the step order stays fixed; subclasses hook in before super.onCreate, right after
     * it, and at the very end. If AppLoginChecker rejects the user, the activity finishes before
     * any extra is read, any observer is attached or the instance is set.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        onSuperCreated(savedInstanceState)

        if (!AppLoginChecker.isAllowed()) {
            this.finish()
            return
        }

        val launchIntent = this.getIntent()
        if (launchIntent != null) {
            this.currentUrl = launchIntent.getStringExtra("key_url")
            Logger.debug("[WebView]KwWebPayActivity", "originalUrl " + this.currentUrl)
            this.currentUrl = this.appendParams(this.currentUrl)
            this.currentUrl = WebUtils.appendKwFlag(this.currentUrl)
            this.originalUrl = this.currentUrl

            this.type = launchIntent.getIntExtra("type", 0)
            this.useH5CancelLoading = launchIntent.getIntExtra("useH5CancelLoading", 0) == 0
            this.title = launchIntent.getStringExtra("key_title")
            this.useH5Back = launchIntent.getBooleanExtra("key_show_h5_back", true)
            this.showQuestion = launchIntent.getBooleanExtra("key_show_quesytion", false)
            this.pagePath = launchIntent.getStringExtra("key_page_path")
            this.isFullScreen = launchIntent.getBooleanExtra("isFullScreen", false)
            this.isImmer = launchIntent.getBooleanExtra("isImmer", false)
            // All six values arrive as doubles. "fts" fills fontScale.
            this.topPadding = launchIntent.getDoubleExtra("topPadding", -1.0)
            this.bottomPadding = launchIntent.getDoubleExtra("bottomPadding", -1.0)
            this.leftPadding = launchIntent.getDoubleExtra("leftPadding", -1.0)
            this.rightPadding = launchIntent.getDoubleExtra("rightPadding", -1.0)
            this.dpr = launchIntent.getDoubleExtra("dpr", -1.0)
            this.fontScale = launchIntent.getDoubleExtra("fts", -1.0)
        }

        // Must run before setContentView and initView: it obtains the web view that initView adds
        // to the container, and it already loads either currentUrl or whatever non-blank URL the
        // pooled view still holds.
        this.initWebView()
        this.screenHelper = ScreenHelper(this)
        this.setContentView(this.getLayoutId())
        // Registered only after the login check passes, so getInstance never returns an activity
        // that finished here.
        setInstance(this)
        this.setScreenStatus(this.isFullScreen, this.isImmer)

        // Runs before the first reportWebEvent so that "webview_init" already carries the trace
        // id, page id and source.
        val url = this.originalUrl
        if (url != null) {
            Logger.error("[WebView]KwWebPayActivity", "parseUrl it:" + url)
            this.parseUrl(url)
        }

        this.reportWebEvent("webview_init", 0, null)

        // Resolved before initView, so the bridge's psrc always gets a non-empty path when the
        // provider supplies one.
        if (TextUtils.isEmpty(this.pagePath)) {
            this.pagePath = DefaultUrlProvider.getInstance().getPagePath()
        }

        // Each of these five observers is detached in onDestroy; adding a sixth needs a matching
        // detach there.
        EventBus.getInstance().attach(EventKeys.USER_INFO, this.userInfoObserver)
        EventBus.getInstance().attach(EventKeys.VIP_BIND, this.vipObserver)
        EventBus.getInstance().attach(EventKeys.PAY, this.payListener)
        EventBus.getInstance().attach(EventKeys.DEEP_MODE, this.payCallback)
        EventBus.getInstance().attach(EventKeys.VIP_INFO, this.userListener)

        // initView creates jsInterface. registerJsCallback must come after it, because with a null
        // bridge the registration is silently skipped.
        this.initView()
        this.registerJsCallback(this)

        this.onCreateComplete(savedInstanceState)
    }

    /**
     * Runs before super.onCreate, so window features or themes can be applied here.
     */
    protected open fun onPreCreate(savedInstanceState: Bundle?) {}

    protected open fun onSuperCreated(savedInstanceState: Bundle?) {}

    protected open fun onCreateComplete(savedInstanceState: Bundle?) {}

    /**
     * An inner class so it can update the activity's timing fields and call its UI helpers
     * directly.
     */
    inner class PageListener : WebViewCallback {

        /**
         * fmpTime is copied into duration before the asynchronous script call, so later loads
         * cannot change the value reported. The page decides the report: a result of "true"
         * suppresses it, any other non-null value sends it with source "local", and a null result
         * sends nothing.
         */
        override fun onPageFinished(view: KwWebView?, url: String?) {
            Logger.debug("[WebView]KwWebPayActivity", "onPageFinished:$url")
            pageFinishTime = System.currentTimeMillis()
            fmpTime = pageFinishTime - pageStartTime
            val duration = fmpTime
            val wv = getHostWebView()
            wv?.evaluateScript("window.NOTIFY_PAGE_FINISHED", object : JsValueCallback {
                override fun onResult(value: String?) {
                    if (value != null) {
                        Logger.error("[WebView]KwWebPayActivity", "onReceiveValue:$value")
                        if ("true" != value) {
                            reportInitTime(url, duration, "local")
                        }
                    }
                }
            })

            // Loading is hidden on every finish, then the bridge's httpStatusCodeJS script is
            // loaded into the finished page.
            cancelLoad("onPageFinished")
            val preLoad = BaseJsInterface.httpStatusCodeJS
            view?.loadUrl(preLoad)

            reportWebEvent("webview_load_finish", 0, null)
        }

        /**
         * initTime is derived only when a load request was timestamped. The web view is made
         * visible again because showError may have hidden it.
         */
        override fun onPageStarted(view: KwWebView?, url: String?, favicon: Bitmap?) {
            Logger.debug("[WebView]KwWebPayActivity", "onPageStarted:$url")
            pageStartTime = System.currentTimeMillis()
            if (loadStartTime > 0L) {
                setInitTime(pageStartTime - loadStartTime)
            }

            reportWebEvent("webview_load", 0, null)
            showLoad("onPageStarted")

            val wv = getHostWebView()
            if (wv != null) {
                wv.visibility = View.VISIBLE
            }
        }

        /**
         * Both overload paths delegate to the open shouldOverrideUrl(String); its default of false
         * lets the web view load every URL itself.
         */
        override fun shouldOverrideRequest(view: KwWebView?, request: WebRequestInfo?): Boolean {
            if (request != null) {
                val uri = request.getUrl()
                if (uri != null && shouldOverrideUrl(uri.toString())) {
                    return true
                }
            }
            return false
        }

        override fun shouldOverrideUrl(view: KwWebView?, url: String?): Boolean {
            if (shouldOverrideUrl(url)) {
                return true
            }
            return false
        }

        /**
         * For code -10 the failing URL is handed to ACTION_VIEW, and the method returns with no
         * error view and no statistic. If starting that activity throws, the error is only
         * reported. Every other code hides the page through showError before reporting.
         */
        override fun onReceivedError(view: KwWebView?, errorCode: Int, description: String?, failingUrl: String?) {
            cancelLoad("onReceivedError")
            if (errorCode == -10) {
                try {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(failingUrl))
                    this@WebPayActivity.startActivity(intent)
                    return
                } catch (error: Throwable) {
                    error.printStackTrace()
                }
            } else {
                showError()
            }

            reportWebEvent("webview_err", errorCode, description)
            Logger.debug("[WebView]KwWebPayActivity", "网页加载错误：错误码：$errorCode" + "错误描述：$description" + "错误网址：$failingUrl")
        }

        /**
         * HTTP errors only produce a statistic with code -2; the page and loading view are left as
         * they are.
         */
        override fun onReceivedHttpError(
            view: KwWebView?,
            request: WebRequestInfo?,
            errorResponse: WebResponseInfo?
        ) {
            reportWebEvent("webview_err", -2, "onBaseReceivedHttpError")
        }

        /**
         * Only records an SSL statistic with code -1.
         */
        override fun onReceivedSslError(view: KwWebView?, error: WebSslError?, handler: WebSslHandler?) {
            reportWebEvent("webview_err", -1, "SSLError")
        }
    }

    /**
     * Subclasses may swap the layout. initView tolerates missing ids by null-checking each lookup.
     */
    open fun getLayoutId(): Int = R.layout.activity_web_pay

    /**
     * The order is top, bottom, dpr, fontScale, left, right, and both appendLayoutParams and
     * notifyFullScreenInfo index it that way. An override returning fewer than six values makes
     * the URL go out unchanged and the JSON notify only log an error.
     */
    open fun getPaddingArray(): DoubleArray {
        return doubleArrayOf(
            topPadding,
            bottomPadding,
            dpr,
            fontScale,
            leftPadding,
            rightPadding
        )
    }

    fun getHostWebView(): KwWebView? {
        return this.webView
    }

    /**
     * Hook for subclasses; returning true stops the web view from loading that URL.
     */
    open fun shouldOverrideUrl(url: String?): Boolean {
        return false
    }

    /**
     * With the session flag set, the FAQ replaces the current page in this web view, provided the
     * network is up. Otherwise a new activity of the same runtime class opens it, with the FAQ
     * button hidden.
     */
    fun openFaq() {
        if (UserInfoHelper.getSessionFlag()) {
            this.openUrl(UrlManagerUtils.getBaseUrl(), "常见问题", false)
        } else {
            val intent = Intent(this, this.javaClass)
            intent.putExtra("key_url", UrlManagerUtils.getBaseUrl())
            intent.putExtra("key_title", "常见问题")
            intent.putExtra("key_show_quesytion", false)
            this.startActivity(intent)
        }
    }

    /**
     * Prefers the web view's live URL and falls back to currentUrl for empty or about:blank pages.
     * Unlike reloadUrl, it does not update currentUrl.
     */
    fun reloadPage() {
        this.loadStartTime = System.currentTimeMillis()
        var url = this.webView?.url
        if (url.isNullOrEmpty() || url.contains("about:blank")) {
            url = this.currentUrl
        }

        val wv = this.webView
        if (wv != null) {
            val loadUrl = this.appendLayoutParams(url)
            if (loadUrl != null) {
                Logger.debug("[WebView]KwWebPayActivity", "loadurl url:$loadUrl")
                this.showLoad("load url")
                wv.loadUrl(loadUrl)
                wv.requestFocus()
            }
        }
    }

    /**
     * Only "control_back" and "getFullScreenInfo" actions are handled; other actions and a null
     * object are ignored.
     */
    override fun onResult(jsonObject: JSONObject?) {
        Logger.info("[WebView]KwWebPayActivity", "callback json:$jsonObject")
        if (jsonObject != null) {
            val action = jsonObject.optString("action")
            if ("control_back" == action) {
                this.goBackOrFinish()
            } else if ("getFullScreenInfo" == action) {
                this.notifyFullScreenInfo()
            }
        }
    }

    /**
     * The page receives fontScale under the key "status", top under "statusBarHeight" and bottom
     * under "dockHeight", via the toggleFullScreen call.
     */
    fun notifyFullScreenInfo() {
        val padding = this.getPaddingArray()
        if (padding.size == 6) {
            val json = JSONObject()
            val topPading = padding[0]
            val bottomPading = padding[1]
            val dpr = padding[2]
            val fontScale = padding[3]
            val leftPadding = padding[4]
            val rightPadding = padding[5]
            json.put("status", fontScale)
            json.put("statusBarHeight", topPading)
            json.put("dockHeight", bottomPading)
            json.put("dpr", dpr)
            json.put("left", leftPadding)
            json.put("right", rightPadding)
            this.jsInterface?.nativeCallJavascript("toggleFullScreen", json.toString())
        } else {
            Logger.error("[WebView]KwWebPayActivity", "notifyViewChange error " + padding.size)
        }
    }

    /**
     * Only the exact string "hideloading" acts. The work is posted to the main thread because view
     * visibility must change on the UI thread.
     */
    override fun onSuccess(url: String?) {
        if (url == null || url.isEmpty()) {
            return
        }

        if ("hideloading" == url) {
            EventBus.getInstance().runOnMain(object : EventBus.Task() {
                override fun call() {
                    this@WebPayActivity.cancelLoad("hideloading")
                }
            })
        }
    }

    /**
     * Any error string, null included, hides the page and the loading view on the main thread.
     */
    override fun onError(error: String?) {
        EventBus.getInstance().runOnMain(object : EventBus.Task() {
            override fun call() {
                this@WebPayActivity.showError()
            }
        })
    }

    fun setInitTime(initTime: Long) {
        this.initTime = initTime
    }

    override fun cancelLoad(src: String) {
        Logger.info("[WebView]KwWebPayActivity", "cancelLoad src:$src")
        this.setLoadingVisible(false, src)
    }

    /**
     * Does nothing when the bridge has not been created yet or the callback is null.
     */
    fun registerJsCallback(callback: JsonResultListener?) {
        val jsBridge = this.jsInterface
        if (jsBridge != null && callback != null) {
            jsBridge.setOnJsCallback(callback)
        }
    }

    /**
     * The src tag is ignored here and exists for subclasses that override this.
     */
    open fun setLoadingVisible(visible: Boolean, src: String) {
        val loading = this.loadingView
        if (loading != null) {
            loading.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only hides views; no separate error view is shown here. A later onPageStarted makes the web
     * view visible again.
     */
    open fun showError() {
        Logger.error("[WebView]KwWebPayActivity", "showError")
        val webView = this.webView
        if (webView != null) {
            webView.visibility = View.GONE
        }

        val loading = this.loadingView
        if (loading != null) {
            loading.visibility = View.GONE
        }
    }

    override fun setLoading(loading: Boolean) {
        TODO("Not yet implemented")
    }

    override fun showLoad(src: String) {
        Logger.info("[WebView]KwWebPayActivity", "showLoad src:$src")
        setLoadingVisible(true, src)
    }

    /**
     * title and showQuestion are ignored; the URL is loaded into this web view only when the
     * network is available.
     */
    override fun openUrl(url: String?, title: String?, showQuestion: Boolean) {
        loadUrlIfNetwork(url)
    }

    /**
     * The back button is hidden for non-zero types but still gets its listener. The FAQ views are
     * shown and wired only when showQuestion is set.
     */
    private fun initView() {
        val back = findViewById<View>(R.id.iv_back)
        backView = back
        if (type != 0 && back != null) {
            back.visibility = View.GONE
        }
        back?.setOnClickListener(backClickListener)

        titleView = findViewById<View>(R.id.tv_title_name) as? TextView
        titleView?.text = title

        if (showQuestion) {
            val titleTv = findViewById<View>(R.id.btn_common_question) as? TextView
            val ivTitle = findViewById<View>(R.id.iv_common_questions) as? ImageView
            if (titleTv != null) {
                titleTv.visibility = View.VISIBLE
                titleTv.setOnClickListener(backClickListener)
            }
            if (ivTitle != null) {
                ivTitle.visibility = View.VISIBLE
                ivTitle.setOnClickListener(backClickListener)
            }
        }

        if (DeviceUtils2.hideTopBar()) {
            val topNode = findViewById<View>(R.id.rl_top_bar)
            topNode?.visibility = View.GONE
        }

        // Added with MATCH_PARENT in both directions, and only when the layout provides a
        // container.
        webContainer = findViewById<View>(R.id.web_container) as ViewGroup?
        if (webContainer != null) {
            webContainer!!.addView(webView, FrameLayout.LayoutParams(-1, -1))
        }

        // The bridge exists only when a web view was obtained. Pages reach it as the JavaScript
        // object KuwoInterface, so registerJsCallback depends on this block having run.
        val wv = webView
        if (wv != null) {
            wv.setNotifyInterceptor(PageListener())
            Logger.debug("[WebView]KwWebPayActivity", "set proxy")
            val jsBridge = WebJsBridge(this)
            jsInterface = jsBridge
            jsBridge.psrc = pagePath
            jsBridge.loadObserver = this
            jsBridge.useH5Back = useH5Back
            if (DeviceUtils2.isMainApp() && !useH5Back) {
                Logger.warn("[WebView]KwWebPayActivity", "星河APP版本应该使用H5的返回按钮，请再次确认mUseH5Back是否传的正确！！！")
            }

            val bridge = jsInterface
            if (bridge != null) {
                wv.addJavascriptInterface(bridge, "KuwoInterface")
            }
        }

        loadingView = findViewById(R.id.web_loading)

        // Offline, the page is hidden at once. Online, this only timestamps and shows the loading
        // view, because initWebView already issued the load request.
        onViewsReady()
        if (!NetworkUtils.isAvailable()) {
            showError()
        } else {
            loadStartTime = System.currentTimeMillis()
            Logger.debug("[WebView]KwWebPayActivity", "loadurl url:$currentUrl")
            showLoad("load url")
            webView?.requestFocus()
        }
    }

    open fun onViewsReady() {}

    override fun getWebView(): KwWebView? {
        return this.webView
    }

    /**
     * Destroys any previous web view before taking a new one from CacheStrategyManager; on a first
     * onCreate there is none. onDestroy returns views to the same manager with recycle.
     */
    private fun initWebView() {
        val oldWebView = this.webView
        if (oldWebView != null) {
            try {
                oldWebView.setLayerType(View.LAYER_TYPE_NONE, null)
            } catch (error: Throwable) {
                Logger.error("[WebView]KwWebPayActivity", " m:initView " + error.message)
            }
            oldWebView.removeAllViews()
            oldWebView.destroy()
        }

        this.webView = null
        this.webView = CacheStrategyManager.getInstance().obtain(this)
        this.reloadWebView()
    }

    /**
     * The pageStartTime guard plus reset means repeated calls after one page start send a single
     * H5_START line. The first report also clears App.firstShowH5, so later lines carry FIRST_SHOW
     * false.
     */
    fun reportInitTime(url: String?, totalTime: Long, from: String) {
        Logger.debug("[WebView]KwWebPayActivity", "mInitTime:" + this.initTime + ", fmpTime:" + totalTime + ", total:" + (this.initTime + totalTime))
        if (this.pageStartTime > 0L) {
            this.pageStartTime = 0L
            val builder = StringBuilder()
            builder.append("TAG:").append("WebActivity").append("|INIT_TIME:").append(this.initTime).append("|FMP_TIME:").append(totalTime).append("|USE_H5_FMP_TIME:").append("1").append("|FIRST_SHOW:").append(App.firstShowH5).append("|SEND_FROM:").append(from).append("|ORIGINAL_URL:").append(this.originalUrl).append("|URL:").append(url)
            val wv = this.webView
            if (wv != null && wv.settings != null) {
                builder.append("|UA:").append(wv.settings.userAgentString)
            }

            builder.append("|1:1")
            StatLogger.send(LogDef.LogType.H5_START.name, builder.toString(), 0)
            if (App.firstShowH5) {
                App.firstShowH5 = false
            }
        }
    }

    /**
     * PAGE_NAME repeats the page id. The CONTENT JSON is added only for non-zero codes, so events
     * with code 0 never carry an error message.
     */
    fun reportWebEvent(event: String, errorCode: Int, errorMsg: String?) {
        val builder = StringBuilder()
        builder.append("TRACEID:").append(this.traceId).append("|WEBPAGE_ID:").append(this.pageId).append("|PAGE_NAME:").append(this.pageId).append("|EVENT_TYPE:").append("webview").append("|EVENT_NAME:").append(event).append("|FROMSRC:").append(this.fromSrc).append("|LOACTION:").append(StringUtils.encode(this.originalUrl, "UTF-8"))
        if (errorCode != 0) {
            val contentJson = JSONObject()
            try {
                contentJson.put("errorCode", errorCode)
                contentJson.put("errorMsg", errorMsg)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            builder.append("|CONTENT:").append(contentJson)
        }

        StatLogger.send(LogDef.LogType.KWH5_LOG.name, builder.toString(), 0)
    }

    /**
     * Offline, the error view is shown instead of retrying.
     */
    fun reloadOnNetwork() {
        if (NetworkUtils.isAvailable()) {
            this.reloadPage()
        } else {
            this.showError()
        }
    }

    /**
     * Online with a null URL, nothing happens at all.
     */
    fun loadUrlIfNetwork(url: String?) {
        if (NetworkUtils.isAvailable()) {
            if (url != null) {
                this.reloadUrl(url)
            }
        } else {
            this.showError()
        }
    }

    /**
     * Storing the final URL in currentUrl lets a later reloadPage fall back to it.
     * appendLayoutParams will not add the parameters twice, because the stored URL already
     * contains "fs".
     */
    private fun reloadUrl(url: String?) {
        this.loadStartTime = System.currentTimeMillis()
        val wv = this.webView
        if (wv != null) {
            val loadUrl = this.appendLayoutParams(url)
            if (loadUrl != null) {
                this.currentUrl = loadUrl
                this.showLoad("load url refresh")
                wv.loadUrl(loadUrl)
                wv.requestFocus()
            }
        }
    }

    /**
     * On a parse exception the fields keep their earlier values, which are null on a first call.
     */
    private fun parseUrl(url: String?) {
        if (url == null || url.isEmpty()) {
            return
        }

        try {
            val uri = Uri.parse(url)
            this.traceId = uri.getQueryParameter("kwflag")
            this.fromSrc = uri.getQueryParameter("fromsrc")
            this.pageId = this.parsePageId(url)
            Logger.debug("[WebView]KwWebPayActivity", "parseUrl.kwflag:" + this.traceId + ", fromsrc:" + this.fromSrc + ", pageid:" + this.pageId)
        } catch (error: Exception) {
            Logger.debug("[WebView]KwWebPayActivity", "parseUrl error:" + error.message)
        }
    }

    fun parsePageId(url: String): String {
        val matcher = Pattern.compile("(?:\\/|^)([\\w-]+)\\/(?:([\\w-]+)(?:\\.[\\w-]+)?)(?=\\?|\$)").matcher(url)
        if (matcher.find()) {
            val dir = matcher.group(1)
            val name = matcher.group(2)
            val result = StringBuilder().append(dir).append(if (!TextUtils.isEmpty(name)) "_" + name else "").toString()
            Logger.debug("[WebView]KwWebPayActivity", "parsePageId:$result")
            return result
        }
        Logger.debug("[WebView]KwWebPayActivity", "parsePageId:local_page")
        return "local_page"
    }

    /**
     * Observers are detached and the instance cleared before the bridge is released. The exit
     * statistic still has the parsed ids because they are never cleared. The web view is recycled
     * into the pool rather than destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getInstance().detach(EventKeys.VIP_INFO, userListener)
        EventBus.getInstance().detach(EventKeys.USER_INFO, userInfoObserver)
        EventBus.getInstance().detach(EventKeys.VIP_BIND, vipObserver)
        EventBus.getInstance().detach(EventKeys.PAY, payListener)
        EventBus.getInstance().detach(EventKeys.DEEP_MODE, payCallback)

        loadingView = null
        setInstance(null)
        reportWebEvent("webview_exit", 0, null)

        val jsBridge = jsInterface
        if (jsBridge != null) {
            jsBridge.setOnJsCallback(null)
            jsBridge.Releace()
            jsBridge.loadObserver = null
            jsBridge.webWindow = null
        }
        jsInterface = null

        val wv = getWebView()
        if (wv != null) {
            wv.setNotifyInterceptor(null)
            CacheStrategyManager.getInstance().recycle(wv)
        }
    }

    /**
     * The page is told "webPause" first. The web view's own onPause is then invoked by reflection,
     * and any failure is only logged.
     */
    override fun onPause() {
        super.onPause()

        jsInterface?.nativeCallJavascript("webPause", "")

        try {
            val wv = getWebView()
            if (wv != null) {
                wv.javaClass.getMethod("onPause").invoke(wv)
            }
        } catch (e: Exception) {
            Logger.error("[WebView]KwWebPayActivity", " m:onPause " + e.message)
        }
    }

    /**
     * Mirrors onPause: "webResume" goes to the page, then the web view's onResume runs by
     * reflection.
     */
    override fun onResume() {
        super.onResume()

        jsInterface?.nativeCallJavascript("webResume", "")

        try {
            val wv = getWebView()
            if (wv != null) {
                wv.javaClass.getMethod("onResume").invoke(wv)
            }
        } catch (e: Exception) {
            Logger.error("[WebView]KwWebPayActivity", " m:onResume " + e.message)
        }
    }

    /**
     * History back is used only while a bridge exists, VIP payment has not finished and the web
     * view can go back. In every other case, including after a finished payment, the activity
     * finishes.
     */
    open fun goBackOrFinish() {
        val jsBridge = jsInterface
        if (jsBridge != null) {
            val vipPayFinished = jsBridge.isVipPayFinished
            if (!vipPayFinished && getWebView() != null && getWebView()!!.canGoBack()) {
                getWebView()!!.goBack()
                return
            }
        }
        this.finish()
    }

    /**
     * Nothing happens unless fullScreen is true. The choice between immersive and plain full
     * screen reads the isImmer field, which onCreate also passes in as immer.
     */
    private fun setScreenStatus(fullScreen: Boolean, immer: Boolean) {
        Logger.info("[WebView]KwWebPayActivity", "setScreenStatus fullScreen:$fullScreen,immer:$immer")
        val sh = this.screenHelper
        if (sh != null && fullScreen) {
            if (this.isImmer) {
                sh.enterImmersive()
            } else {
                sh.enterFullScreen()
            }
        }
    }

    /** 在 URL 未带布局参数时追加状态栏、底栏、像素比与字体信息。 */
    private fun appendLayoutParams(url: String?): String? {
        // Null or blank URLs return null, which every caller treats as "do not load".
        if (url == null || url.isBlank()) {
            return null
        }

        val params = this.getPaddingArray()
        if (params.size < 6) {
            return url
        }

        val sbh = params[0]
        val dh = params[1]
        val dpr = params[2]
        val fontScale = params[3]
        val left = params[4]
        val right = params[5]
        Logger.debug("[WebView]KwWebPayActivity", "appendLayoutParams: top=" + sbh + ", bottom=" + dh + ", dpr=" + dpr + ", fs=" + fontScale + ", left=" + left + ", right=" + right)
        val result = java.lang.StringBuilder(url)
        if (!url.contains("fs") && !url.contains("sbh") && !url.contains("dh") && !url.contains("dpr")) {
            if (url.contains('?')) {
                result.append('&')
            } else {
                result.append('?')
            }

            result.append("fs=").append(fontScale)
                .append("&sbh=").append(sbh)
                .append("&dh=").append(dh)
                .append("&dpr=").append(dpr)
                .append("&left=").append(left)
                .append("&right=").append(right)
        }

        return result.toString()
    }

    /**
     * Each parameter is added only if the URL lacks it; autiolite is added only on audio-lite
     * devices. On any parse error the URL is returned unchanged.
     */
    private fun appendParams(url: String?): String? {
        if (url == null) {
            return null
        }

        try {
            val uri = Uri.parse(url)
            val builder = uri.buildUpon()
            if (uri.getQueryParameter("nightMode") == null) {
                builder.appendQueryParameter("nightMode", DeviceInfo.nightMode.toString())
            }

            if (uri.getQueryParameter("autiolite") == null && DeviceUtils2.isAudioLite()) {
                builder.appendQueryParameter("autiolite", "1")
            }

            return builder.toString()
        } catch (th: Throwable) {
            Logger.error("[WebView]KwWebPayActivity", "appendParams error $th")
            return url
        }
    }

    /**
     * Login cookies are injected for currentUrl before the load, even when a different URL kept by
     * the pooled view is the one reloaded.
     */
    private fun reloadWebView() {
        var tempUrl: String? = null
        val wv = this.webView
        if (wv != null) {
            tempUrl = wv.url
        }

        Logger.debug("[WebView]KwWebPayActivity", "tempUrl:$tempUrl")
        val loadUrl = this.appendLayoutParams(
            if (tempUrl.isNullOrEmpty() || tempUrl.contains("about:blank")) this.currentUrl else tempUrl
        )
        WebUtils.injectLoginCookies(this.webView, this.currentUrl)
        if (loadUrl != null && !loadUrl.isBlank()) {
            this.webView?.loadUrl(loadUrl)
        }
    }

    fun getJsInterface(): WebJsBridge? {
        return this.jsInterface
    }

    /**
     * Ids other than back and the two FAQ views are ignored.
     */
    private fun handleClick(view: View) {
        val id = view.id
        when {
            id == R.id.iv_back -> {
                this@WebPayActivity.goBackOrFinish()
            }

            id == R.id.btn_common_question || id == R.id.iv_common_questions -> {
                this@WebPayActivity.openFaq()
            }
        }
    }

}

/**
 * Top level so the payCallback lambda can call it. It does nothing when the bridge is not set up
 * or has already been released.
 */
private fun applyDeepMode(activity: WebPayActivity, isDeepMode: Boolean) {
    val jsBridge = activity.getJsInterface()
    jsBridge?.refreshWebDeepMode(if (isDeepMode) 1 else 0)
}
