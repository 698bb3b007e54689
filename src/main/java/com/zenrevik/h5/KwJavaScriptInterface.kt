/*
 * Bridges a hosted web page and native code in both directions. Pages call the
 * @JavascriptInterface methods: get_dev_info gathers device, app, login, temporary-session,
 * network and display settings into a map and returns them as one JSON string, and the other
 * methods log what the page sent and pass it on to the optional WebViewHost. nativeCallJavascript
 * goes the other way: it builds a javascript: URL that calls a named page function and loads it in
 * the host's web view. Every call to the host goes through ?., so with no webWindow set those
 * calls do nothing.
 */
package com.zenrevik.h5

import android.os.Build
import android.text.TextUtils
import android.webkit.JavascriptInterface
import cn.zenrevik.application.App
import cn.zenrevik.base.bean.UserInfo
import cn.zenrevik.base.util.DeviceInfo
import cn.zenrevik.base.util.DeviceUtils2
import cn.zenrevik.base.util.NetworkUtils
import cn.zenrevik.base.util.WebDisplayConfig
import logging.DebugLog
import logging.Logger
import network.IpInfo
import org.json.JSONObject
import tempuser.TempUserInfoManager
import app.userinfo.LoginManager

open class KwJavaScriptInterface {

    val TAG = "KwJavaScriptInterface"

    /**
     * Null when the no-argument constructor is used; web_command, set_resume_reload, webSource and
     * nativeCallJavascript then change no view.
     */
    var webWindow: WebViewHost? = null

    constructor()

    constructor(webWindow: WebViewHost) {
        this.webWindow = webWindow
    }

    var mIsNew = true
    var repase = true

    var dralogishow = true
    /**
     * Read in this class only by get_dev_info. no_back is sent only when this is true and
     * DeviceUtils2.isNoBackEnabled() also holds.
     */
    var useH5Back = true

    var state = 0
    var key = ""
    var replay = false
    var provider = ""
    var ringwebplayerid = ""
    var ringplaystate = ""
    var isVipPayFinished = false

    /**
     * 释放清理数据
     */
    open fun Releace() {
        // Restores the initial values of mIsNew and repase only; every other field keeps its
        // current state.
        this.mIsNew = true
        this.repase = true
    }

    /**
     * 获取终端环境信息
     *
     */
    @JavascriptInterface
    fun get_dev_info(): String {
        // The keys go into a HashMap, so their order in the JSON text is not fixed.
        val map = HashMap<String, Any>()
        map["apiversion"] = "4"
        map["car_model"] = App.getInstance().carModel
        map["dev_id"] = DeviceInfo.getDeviceId()
        map["version"] = DeviceInfo.VERSION
        // version_name carries the same DeviceInfo.VERSION value as version.
        map["version_name"] = DeviceInfo.VERSION
        map["source"] = DeviceInfo.SOURCE
        map["packageName"] = DeviceInfo.getPackageName()
        map["packageSign"] = DeviceInfo.getSignature()
        map["dev_name"] = Build.MODEL
        map["batch_pay"] = "1"
        map["isarearadio"] = "1"
        map["supportConfmgr"] = "1"
        map["ip"] = IpInfo.IP

        if (DeviceUtils2.isNoBackEnabled() && useH5Back) {
            map["no_back"] = "1"
        }

        map["sys_version"] = Build.VERSION.SDK_INT.toString()
        map["device_uid"] = DeviceInfo.getDeviceUid()
        map["total_mem"] = "" + DeviceInfo.totalMemory
        map["cache_enabled"] = "false"
        val user = LoginManager.getInstance().getUserInfo()
        var uname = user.getUserName() ?: ""
        // A stored name is dropped when getLoginState() returns 0, so the page sees an empty uname
        // even though a user object exists.
        if (TextUtils.isEmpty(uname) || LoginManager.getInstance().getLoginState() == 0) {
            uname = ""
        }
        // Quotes are backslash-escaped here and JSONObject escapes again, so a"b becomes a\"b in
        // the map and a\\\"b in the JSON text.
        map["uname"] = uname.replace("\"", "\\\"")
        map["uid"] = "" + user.getUid()
        map["isAllowContacts"] = "0" // 是否允许读取本机通讯录

        //临时会话id
        var temporary_uid = -1
        // Without a temporary user, the page receives uid -1 and an empty sid.
        var temporary_sid = ""
        val temporaryUser = TempUserInfoManager.getInstance().getTemporaryUser()
        if (temporaryUser != null) {
            temporary_uid = temporaryUser.getUid()
            temporary_sid = temporaryUser.getSessionId()
        }
        map["temporary_uid"] = "" + temporary_uid
        map["temporary_sid"] = temporary_sid

        map["sid"] = user.getSessionId()

        //logintype为0，没登录；1，kw登录；其他登录方式为3
        var logintype = "3"
        var logintypeShow = ""

        // The LOGIN_TYPE_QQ and LOGIN_TYPE_SINA branches leave logintype at "3" and change only
        // logintype_show. Any unmatched type gives "3" with "unknown", and a null type gives "0"
        // with an empty show value.
        if (user.getLoginType() != null) {
            when (user.getLoginType()) {
                UserInfo.LOGIN_TYPE_KUWO -> {
                    logintype = "1"
                    logintypeShow = "kw"
                }
                UserInfo.LOGIN_TYPE_QQ -> {
                    logintypeShow = "qq"
                }
                UserInfo.LOGIN_TYPE_SINA -> {
                    logintypeShow = "sina"
                }
                else -> logintypeShow = "unknown"
            }
        } else {
            logintype = "0"
        }
        map["logintype"] = logintype
        map["logintype_show"] = logintypeShow
        // "0" means no network, "1" means connected without wifi, and "2" means wifi.
        var netstatus = "0"
        if (NetworkUtils.isNetworkAvailable()) {
            netstatus = if (NetworkUtils.isWifi()) {
                "2"
            } else {
                "1"
            }
        }
        map["netstatus"] = netstatus

        map["isnewuser"] = "1"

        //表示页面中有关闭按钮
        map["hasclosebutton"] = "1"

        //表示程序可以直接进入音质设置界面
        map["jumpSetAualityView"] = "1"

        val vinCode = DeviceInfo.getVinCode()
        // TextUtils.isEmpty is true for both null and "", so either case sends "UNKNOWN".
        map["vinCode"] = if (TextUtils.isEmpty(vinCode)) "UNKNOWN" else vinCode.toString()

        //skinType 当前皮肤
        map["skinType"] = DeviceInfo.nightMode.toString()

        // 无弹框模式
        map["hidePopupMask"] = WebDisplayConfig.HIDE_POPUP_MASK
        // 圆角模式
        map["enableRoundedCorners"] = WebDisplayConfig.ENABLE_ROUNDED_CORNERS

        // If building or serialising the JSONObject throws, the page gets "{}" rather than a
        // partial object.
        var json = "{}"
        try {
            val jsonObject = JSONObject(map)
            json = jsonObject.toString()
        } catch (exception: Exception) {
        }
        return json
    }

    /**
     * js调用本地方法
     */
    @JavascriptInterface
    open fun jsCallNative(json: String) {
        Logger.debug(TAG, "jsCallNative: $json")
    }

    /**
     * 本地调用js
     */
    open fun nativeCallJavascript(scriptName: String, param: String?) {
        // An empty name returns before anything is loaded.
        if (scriptName.isEmpty()) {
            return
        }
        try {
            val builder = StringBuilder()
            builder.append("javascript:")
            builder.append(scriptName)

            // A null param calls with no arguments, and "" passes an empty string. Single quotes
            // become &#39; so they do not end the literal, e.g. it's gives ('it&#39;s').
            val params = when (param) {
                null -> {
                    "()"
                }
                "" -> {
                    "('')"
                }
                else -> {
                    "('" + param.replace("'", "&#39;") + "')"
                }
            }
            Logger.debug("TAg", "nativeCallJavascript scriptName:$scriptName ,$params")
            // The script name and params are joined as a javascript: URL. For example, scriptName
            // onPay with param ok loads javascript:onPay('ok').
            webWindow?.webView?.loadUrl(builder.toString()+params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun set_title(title: String) {
        DebugLog.log(TAG, "set_title: $title")
    }

    @JavascriptInterface
    fun web_command(cmd: String) {
        Logger.info(TAG, "web_command:$cmd")
        // The raw cmd string goes to the host unchanged.
        webWindow?.onLoadUrl(cmd)
    }

    @JavascriptInterface
    fun set_resume_reload() {
        DebugLog.log(TAG, "set_resume_reload: ")
        webWindow?.setLoading(true)
    }

    @JavascriptInterface
    fun webSource(text: String) {
        Logger.info(TAG, "webSource: $text")

        // Blank text, including an empty h1, is ignored.
        if (text.isBlank()) return

        try {
            // The first pattern only needs "HTTP Status", a space, digits, a space and a dash,
            // because [\s\S]* also matches nothing. So "HTTP Status 404 - Not Found" closes the
            // host, while an ordinary heading matches neither pattern.
            val code = """HTTP Status \d+ -[\s\S]*""".toRegex().containsMatchIn(text) ||
                    """Service Temporarily Unavailable""".toRegex().containsMatchIn(text)
            if (code) {
                webWindow?.onClose()
            }
        } catch (e: Exception) {
            // A regex or host failure is logged and not rethrown into the page.
            Logger.error(TAG, " m:webSource ", e)
        }
    }


    companion object {

        /**
         * 把页面第一个h1的内容回传给webSource
         */
        val httpStatusCodeJS =
            "javascript:try{window.KuwoInterface.webSource(document.getElementsByTagName('h1')[0].innerHTML);}catch(e){}"
    }
}
