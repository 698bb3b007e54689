/*
 * Bridges a web page and the native app: the page sends a JSON string to jsCallNative, and
 * processJsonOnUIThread moves it to the UI thread and branches on its "action" field. Each action
 * either answers the page through nativeCallJavascript with a named callback, forwards the request
 * to JS_EVENT subscribers, reads or writes PreferenceStore, or drives login and payment flows. In
 * the other direction, the observers registered in init push track changes, network changes and
 * JS_CALLBACK events to the page until Releace unregisters them. Page messages set fields such as
 * psrc, mLoginCallBack and isNotifyPlayState, and later native notifications read them.
 */
package com.zenrevik.h5

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import logging.Logger
import logging.StatLogger
import app.player.MarkerListener
import app.player.event.EmptyPlayerListener
import app.player.event.EmptyStateListener
import app.userinfo.LoginManager
import app.vip.MusicStoreManager
import account.PlayerManager
import stats.StatisticsReporter
import cn.zenrevik.application.App
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.UserInfo
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog
import cn.zenrevik.base.util.DeviceInfo
import cn.zenrevik.base.util.DeviceUtils2
import com.zenrevik.h5.ui.WebPayActivity
import jsevent.JsEventObserver
import event.EventBus
import event.EventKeys
import org.json.JSONObject
import userinfo.UserInfoHelper
import prefs.PreferenceStore
import tempuser.TempUserInfoManager

/**
 * Both constructors run the property initializers and the init block, so every instance registers
 * its three observers, including one built with no host.
 */
open class KuwoJsBridge : KwJavaScriptInterface {
    var mContext: Context? = null
    /**
     * Stays false until a control_get_deviceinfo message sets it; playControlObserver reports
     * track changes only while it is true.
     */
    var isNotifyPlayState: Boolean = false
    val PAY_TYPE_VIP: String = "vip"
    val PAY_TYPE_SONG: String = "song"
    var JSInterface: String = "KuwoInterface"

    var psrc: String? = null
    var music: Music? = null

    var rid = -1L
    var loadObserver: StringResultListener? = null

    var CROP: Int = 30
    var CROP_PICTURE: Int = 31
    var OPEN_GPS: Int = 29

    @JvmField
    var mLoginCallBack: String = "loginsuccess"
    /**
     * Function name notifySidUpdate uses to push refreshed uid, sid and device id to the page.
     */
    private val mLoginUpdateCallback: String = "updateDevInfo"
    var updateDeepModeCallBack: String = "getNightMode"
    var updateVipInfo: String = "updateVipInfo"
    val loginOutCallback: String = "loginOut"

    var mChildLoginCallBack: String? = null
    var mBangLoginCallBack: String? = null
    var mConLoginMyinfoCallBack: String? = null
    var mLsrc: String? = null

    /**
     * Forwards every JS_CALLBACK event straight to the page; ret is the JavaScript function name
     * and must be non-null, or the !! throws.
     */
    val jsCallBackObserver: MarkerListener = MarkerListener { ret, param ->
        nativeCallJavascript(ret!!, param)
    }

    /**
     * Receives every message processJsonOnUIThread dispatches, after its action has been handled.
     */
    var mOnJsCallback: JsonResultListener? = null

    constructor(webWindow: WebViewHost) : super(webWindow) {
        // The host must be a Dialog, whose context is used, or itself a Context; any other host
        // makes the cast throw.
        mContext = if (webWindow is Dialog) {
            (webWindow as Dialog).context
        } else {
            (webWindow as Context)
        }
    }

    constructor()

    /**
     * Shows a new page from the JSON's url, title, pagetype and showQuestions fields, and stores
     * pagetype in psrc for later get_psrc replies and payment reports.
     */
    internal fun openNewWebPage(json: JSONObject, _needCloseWebView: Boolean = false) {
        val url = json.optString("url") ?: return
        val title = json.optString("title")
        psrc = json.optString("pagetype")
        val isShowQuestions = json.optBoolean("showQuestions")
        json.optInt("type")
        // With a session flag and a live host, the host shows the page itself; otherwise a
        // WebPayActivity is started from mContext.
        if (UserInfoHelper.getSessionFlag() && webWindow != null) {
            val window = webWindow
            window?.notifyPay(url, title, isShowQuestions)
        } else {
            val context = mContext
            if (context != null) {
                val intent = Intent(context, WebPayActivity::class.java)
                intent.putExtra("key_url", url)
                intent.putExtra("key_title", title)
                intent.putExtra("key_show_quesytion", isShowQuestions)
                intent.putExtra("key_page_path", psrc)
                context.startActivity(intent)
                // Closing requires mContext to be an Activity, because it is cast before finish.
                if (_needCloseWebView) {
                    (mContext as Activity?)?.finish()
                }
            }
        }
    }

    /**
     * Applies credentials sent by the page; a user who is already logged in is logged out first,
     * and the new uid and sid are applied only in the logout callback, so they are not overwritten
     * by the logout.
     */
    internal fun updateLoginInfo(json: JSONObject?) {
        if (json == null) {
            return
        }
        if (UserInfoHelper.isLoggedIn()) {
            UserInfoHelper.logoutWithListener("KwJavaScriptEx-updateLoginInfo-logout") { _, _ ->
                applyWebLogin(json)
            }
        } else {
            applyWebLogin(json)
        }
    }

    /**
     * Stores uid and sid in preferences, then installs them in LoginManager and refreshes it.
     */
    private fun applyWebLogin(json: JSONObject) {
        try {
            val value = json.optString("uid")
            val sid = json.optString("sid")
            val ui = UserInfo()
            // A non-numeric or empty uid throws NumberFormatException, which the catch below logs,
            // and then neither the preferences nor LoginManager are updated. Example: uid "123"
            // gives ui.uid 123.
            if (value != null) ui.uid = Integer.parseInt(value)
            ui.sid = sid
            PreferenceStore.put("", "login_uid", value, false)
            PreferenceStore.put("", "login_sid", sid, false)
            LoginManager.getInstance().setUserInfo(ui)
            LoginManager.getInstance().refresh()
        } catch (e: Exception) {
            Logger.error(TAG, " m:processJsonOnUIThread ", e)
        }
    }

    /**
     * Undoes the three registrations made in init so the bus no longer holds this bridge.
     */
    override fun Releace() {
        super.Releace()
        EventBus.getInstance().unregister(EventKeys.JS_CALLBACK, jsCallBackObserver)
        EventBus.getInstance().unregister(EventKeys.PLAY_CONTROL, playControlObserver)
        EventBus.getInstance().unregister(EventKeys.APP_STATE, appObserver)
    }

    var playControlObserver: EmptyPlayerListener = object : EmptyPlayerListener() {
        // Sends {"musicid": rid} to the page's selectPlayListSong only when the page asked for
        // play state updates.
        override fun onMusicChanged(newMusic: Music) {

            try {
                if (!isNotifyPlayState) return
                val json = JSONObject()
                json.put("musicid", newMusic.musicRid)

                nativeCallJavascript("selectPlayListSong", json.toString())

            } catch (e: java.lang.Exception) {
                Logger.debug(TAG, " m:IPlayControlObserver_Play " + e.message)
            }

        }
    }


    /**
     * Closes the host when the page reports a pay result; a host that is not an Activity fails the
     * cast and is only logged.
     */
    fun doAcitionForPayResult() {
        try {
            (mContext as Activity).finish()
        } catch (e: Exception) {
            Logger.error(TAG, " m:doAcitionForPayResult ", e)
        }
    }

    /**
     * 获取当前用户信息
     */
    fun getUserInfo(): String {
        // Returns an empty string when nobody is logged in, no user info exists, or building the
        // JSON fails, so the page gets no partial object.
        if (!UserInfoHelper.isLoggedIn()) {
            return ""
        }
        val ui = LoginManager.getInstance().currentUserInfo ?: return ""
        val json = JSONObject()

        try {
            json.put("username", ui.username)
            val nikename = ui.nickname
            // Each double quote in the nickname gets a backslash before it is stored, so a"b
            // becomes a\"b.
            json.put("nikename", nikename?.replace("\"", "\\\""))
            json.put("pic", ui.pic)
            json.put("uid", ui.uid)
            json.put("sid", ui.sid)
            json.put("platform", "ar")
        } catch (e: java.lang.Exception) {
            Logger.debug(TAG, " m:getUserInfo " + e.message)
            return ""
        }

        return json.toString()
    }

    /**
     * Uses the current VIP info, falling back to the cached copy; when both are missing the result
     * is "{}" rather than the empty string getUserInfo returns.
     */
    fun getVipUserInfo(): String {
        val json = JSONObject()
        try {
            var vi = LoginManager.getInstance().currentVipInfo
            if (vi == null) vi = LoginManager.getInstance().cachedVipInfo
            if (vi != null) {
                json.put("vipType", vi.vipType)
                json.put("expireDate", vi.expireDate)
                json.put("downCnt", vi.downCnt)
                json.put("downUpper", vi.downUpper)
            }
        } catch (e: java.lang.Exception) {
            Logger.debug(TAG, " m:getVipUserInfo " + e.message)
            return ""
        }

        return json.toString()
    }

    /**
     * The JS call the Native
     * @param data JSON string sent by the page
     */
    @JavascriptInterface
    override fun jsCallNative(data: String) {
        // Runs on the WebView's JavaScript bridge thread, not the UI thread, which is why handling
        // is posted onward.
        Logger.info(TAG, "jsCallNative: $data")
        var json: JSONObject? = null
        try {
            json = JSONObject(data)
        } catch (e: java.lang.Exception) {
            Logger.error(TAG, " m:jsCallNative Json格式错误 :", e)
        }

        // Malformed JSON is logged and dropped without any reply to the page.
        if (json != null)
            processJsonOnUIThread(json)

    }

    fun notifyH5Logout() {
        nativeCallJavascript(loginOutCallback, "")
    }

    /**
     * Pushes uid, username, device id and sid to the page; with no current user an empty UserInfo
     * is used, and null username or sid becomes "", so every field is always present.
     */
    fun notifySidUpdate() {
        Logger.info(TAG, "notifySidUpdate[SidUpdate]")
        val ui = LoginManager.getInstance().currentUserInfo ?: UserInfo()
        try {
            Logger.info(TAG, " m:refreshWebLoginMsg-updateDevInfo-isLogin:" + UserInfoHelper.isLoggedIn())
            val jsLogin = JSONObject()
            jsLogin.put("uid", ui.uid.toString())
            jsLogin.put("uname", ui.username ?: "")
            jsLogin.put("devid", DeviceInfo.getDeviceId())
            jsLogin.put("sid", ui.sid ?: "")
            Logger.info(TAG, "notifySidUpdate[SidUpdate]-uid:" + ui.uid)
            nativeCallJavascript(mLoginUpdateCallback, jsLogin.toString())
        } catch (e: java.lang.Exception) {
            Logger.debug(TAG, " m:notifySidUpdate-updateDevInfo:" + e.message)
        }

    }

    /**
     * Dispatches one page message on the UI thread by its action string; actions that match no
     * branch do nothing except reach mOnJsCallback at the end.
     */
    fun processJsonOnUIThread(json: JSONObject) {
        EventBus.getInstance().postOnUi(object : EventBus.Task() {
            override fun call() {
                if (json != null) {
                    Logger.verbose(TAG, "objson:" + json)
                }
                val action = json.optString("action")

                if ("control_get_deviceinfo" == action) {
                    // Replies with the device info to feedback_ardeviceinfo and records
                    // notify_play_state; a message without that key turns track notifications off,
                    // because optBoolean defaults to false.
                    val strret = get_dev_info()

                    try {
                        isNotifyPlayState = json.optBoolean("notify_play_state")
                        Log.e(TAG, "strret:" + strret)
                        nativeCallJavascript("feedback_ardeviceinfo", strret)
                    } catch (e: java.lang.Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)
                    }

                } else if ("album_play" == action) {

                    // Missing numeric fields read as 0, and fromPage defaults to -1; only this
                    // branch passes a real fromPage.
                    val payload = json.optInt("payload")
                    val albumid = json.optLong("albumId")
                    val fromPage = json.optInt("fromPage", -1)
                    // The play branches differ only in the id field read and the third onPlay
                    // argument, 0 through 4 across album, song, song list, billboard and artist.
                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT, object : EventBus.EventCallback<JsEventObserver>() {
                        override fun call() {
                            ob?.onPlay(albumid, payload, 0, fromPage)
                        } //专辑
                    })

                } else if ("send_msg_to_native" == action) {

                    val msg = json.optString("msg")
                    Logger.debug(TAG, "msg:$msg")

                } else if ("song_play" == action) {

                    val payload = json.optInt("payload")
                    val musicid = json.optLong("id")

                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT, object : EventBus.EventCallback<JsEventObserver>() {
                        override fun call() {
                            //单曲
                            ob?.onPlay(musicid, payload, 1, -1)
                        }
                    })

                } else if ("songlist_play" == action) {

                    val payload = json.optInt("payload")
                    val listid = json.optLong("id")
                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT, object : EventBus.EventCallback<JsEventObserver>() {
                        override fun call() {
                            //歌单
                            ob?.onPlay(listid, payload, 2, -1)
                        }
                    })
                } else if ("billboard_play" == action) {

                    val payload = json.optInt("payload")
                    val listid = json.optLong("id")
                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT, object : EventBus.EventCallback<JsEventObserver>() {
                        override fun call() {
                            //榜单
                            ob?.onPlay(listid, payload, 3, -1)
                        }
                    })
                } else if ("artist_play" == action) {

                    val payload = json.optInt("payload")
                    val artistId = json.optLong("id")
                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT, object : EventBus.EventCallback<JsEventObserver>() {
                        override fun call() {
                            //歌手
                            ob?.onPlay(artistId, payload, 4, -1)
                        }
                    })

                } else if ("pay_success" == action) {

                    val type = json.optString("type")

                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT, object : EventBus.EventCallback<JsEventObserver>() {
                        override fun call() {
                            ob?.onPaySuccess(type)
                        }
                    })

                } else if ("data_keyvalue" == action) {
                    val key = json.optString("key")
                    // The value is stored under the "h5" namespace before replying; a missing
                    // value is stored as an empty string.
                    PreferenceStore.put("h5", key, json.optString("value"), false)
                    try {
                        var info = JSONObject()
                        // The reply is code 0 with the key; if building it fails, a bare code 1 is
                        // sent to the same function instead.
                        info.put("code", 0)
                        info.put("key", key)
                        nativeCallJavascript("feedback_keyvalue", info.toString())

                    } catch (e: java.lang.Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)

                        try {
                            val info = JSONObject()
                            info.put("code", 1)
                            nativeCallJavascript("feedback_keyvalue", info.toString())

                        } catch (e2: java.lang.Exception) {
                            Logger.error(TAG, " m:processJsonOnUIThread ", e)
                        }

                    }

                } else if ("data_getkeyvalue" == action) {
                    val key = json.optString("key")
                    // A key never stored reads back as an empty string with code 0.
                    val value = PreferenceStore.get("h5", key, "")
                    try {
                        var info = JSONObject()
                        info.put("code", 0)
                        info.put("key", key)
                        info.put("value", value)
                        nativeCallJavascript("feedback_getkeyvalue", info.toString())
                    } catch (e: java.lang.Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)

                        try {
                            val info = JSONObject()
                            info.put("code", 1)
                            nativeCallJavascript("feedback_getkeyvalue", info.toString())
                        } catch (e: java.lang.Exception) {
                            Logger.error(TAG, " m:processJsonOnUIThread ", e)
                        }

                    }

                } else if ("h5_page_finish" == action) {
                    val finishTime = json.optLong("pageFinishTime")
                    val isNotified = json.optBoolean("NOTIFY_PAGE_FINISHED")
                    val url = json.optString("pageUrl")
                    // Load time is reported only when the page sets NOTIFY_PAGE_FINISHED and a
                    // WebPayActivity instance exists.
                    if (isNotified) {
                        val act = WebPayActivity.getInstance()

                        act?.reportInitTime(url, finishTime, "h5")
                    }
                } else if ("send_log" == action) {//H5 日志上报
                    // Returning here also skips the mOnJsCallback call at the end of the task.
                    if (App.isExiting()) {
                        return
                    }
                    var docId: String? = null
                    var text: String? = null
                    try {
                        // getString throws when act or content is missing; the empty catch then
                        // drops the log entry silently.
                        docId = json.getString("act")
                        text = json.getString("content")

                        var isAddSrc: String? = json.optString("isAddSrc")
                        var currentPlayMusic: Music? = PlayerManager.getInstance().currentMusic
                        // When isAddSrc is "1", a track is playing and the content is non-empty,
                        // the track's auxTag is appended. Example: content "a=1" with auxTag "x"
                        // logs "a=1|LSRC:x".
                        if (!TextUtils.isEmpty(isAddSrc)
                                && "1" == isAddSrc
                                && currentPlayMusic != null
                                && !TextUtils.isEmpty(text)) {
                            var src = ""
                            if (!TextUtils.isEmpty(currentPlayMusic.auxTag)) {
                                src = currentPlayMusic.auxTag
                            }
                            var sb: StringBuilder = StringBuilder(text)
                            sb.append("|LSRC:")
                            sb.append(src)
                            StatLogger.log(docId!!, sb.toString(), 0)
                        } else {
                            StatLogger.log(docId!!, text, 0)
                        }
                    } catch (e: java.lang.Exception) {

                    }

                } else if ("control_login" == action) {
                    // The callback name is replaced only when the key is present, so an earlier or
                    // default name survives otherwise.
                    if (json.has("callback")) {
                        mLoginCallBack = json.optString("callback")
                    }

                    // This local psrc shadows the field; the field instead receives fromsrc, which
                    // get_psrc and the payment report later read.
                    val psrc = json.optString("psrc")
                    val fromsrc = json.optString("fromsrc")
                    this@KuwoJsBridge.psrc = fromsrc
                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                            object : EventBus.EventCallback<JsEventObserver>() {
                                override fun call() {
                                    //登陆
                                    ob?.onLogin(fromsrc, psrc)

                                }
                            })

                } else if ("control_loadnewpage" == action) {

                } else if ("pay_getuesrinfo" == action) {
                    try {
                        val callback = json.optString("callback")
                        // The page names its own reply function; getUserInfo may send an empty
                        // string.
                        nativeCallJavascript(callback, getUserInfo())
                    } catch (e: java.lang.Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)
                    }

                } else if ("pay_getvipinfo" == action) {
                    try {
                        val callback = json.optString("callback")
                        nativeCallJavascript(callback, getVipUserInfo())
                    } catch (e: java.lang.Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)
                    }

                } else if ("pay_result" == action) {

                    doAcitionForPayResult()

                } else if ("pay_finished" == action) {
                    val type = json.optString("type")
                    // Marks payment as finished before notifying subscribers and reporting the
                    // success statistic with the current psrc.
                    isVipPayFinished = true
                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                            object : EventBus.EventCallback<JsEventObserver>() {
                                override fun call() {
                                    ob?.onPayFinished(type)
                                }
                            })
                    StatisticsReporter.report(MusicBagLog.LogType.PagePaySuccess, psrc, music)

                } else if ("start_load_dialog" == action) {

                    // Dialog start and cancel are signalled through loadObserver's onError and
                    // onSuccess with fixed tokens, and only when a listener is set.
                    if (loadObserver != null) {
                        loadObserver!!.onError("JS_START_LOAD_DIALOG")
                    }

                } else if ("updateFreeMode" == action) {

                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                            object : EventBus.EventCallback<JsEventObserver>() {
                                override fun call() {
                                    //免流量
                                    ob?.onUpdateFreeMode()
                                }
                            })

                } else if ("cancel_load_dialog" == action) {

                    if (loadObserver != null) {
                        loadObserver!!.onSuccess("JS_CANCEL_LOAD_DIALOG")
                    }

                } else if ("is_compatible_client_pay" == action) {
                    try {
                        val callback = json.optString("callback")
                        // The reply is always "1".
                        nativeCallJavascript(callback, "1")
                    } catch (e: java.lang.Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)
                    }

                } else if ("closercmwindow" == action) {
                    EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                            object : EventBus.EventCallback<JsEventObserver>() {
                                override fun call() {
                                    //关闭页面
                                    ob?.onCloseWindow()
                                }
                            })
                } else if ("user_get_vip" == action || "close_cur_webfragment" == action) {

                } else if ("control_toast" == action) {
                    try {
                        val text = json.optString("msg")
                        EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                                object : EventBus.EventCallback<JsEventObserver>() {
                                    override fun call() {
                                        ob?.onShowToast(text)
                                    }
                                })
                    } catch (e: java.lang.Exception) {
                        Logger.debug(TAG, "showToast error:" + e.message)
                    }

                } else if ("control_get_appconfig" == action) {
                    PreferenceStore.put("", "test", "testvalue", false)
                    val key = json.optString("key")
                    val defvalue = json.optString("defvalue")
                    val callback = json.optString("callback")
                    // The page supplies both key and default; the value comes from the "appconfig"
                    // namespace.
                    val tempvalue = PreferenceStore.get("appconfig", key, defvalue)
                    nativeCallJavascript(callback, tempvalue)

                } else if ("set_title" == action) {

                } else if ("control_inapp_url" == action) {

                    // In the foreground, subscribers open the page; otherwise the page is opened
                    // directly after a 500 ms delay.
                    if (DeviceUtils2.isForeground()) {
                        EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                                object : EventBus.EventCallback<JsEventObserver>() {
                                    override fun call() {
                                        ob?.onOpenWebPage(json)
                                    }
                                })
                    } else {
                        EventBus.getInstance().postDelayed(500, object : EventBus.Task() {
                            override fun call() {
                                openNewWebPage(json)
                            }
                        })
                    }

                } else if ("open_webview_close" == action) {

                    // Same as control_inapp_url, but the true flag also closes the current window
                    // after opening.
                    if (DeviceUtils2.isForeground()) {
                        EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                                object : EventBus.EventCallback<JsEventObserver>() {
                                    override fun call() {
                                        ob?.onOpenWebPage(json, true)
                                    }
                                })
                    } else {
                        EventBus.getInstance().postDelayed(500, object : EventBus.Task() {
                            override fun call() {
                                openNewWebPage(json, true)
                            }
                        })
                    }

                } else if ("get_temporary_userinfo" == action) {
                    val callback = json.optString("callback")
                    // The callback name travels with the fetch, and callBackTempUserInfoListener
                    // replies to it on success or failure.
                    TempUserInfoManager.getInstance()
                            .fetch(callBackTempUserInfoListener, callback)

                } else if ("enter_payment" == action) {

                } else if ("login_out" == action) {
                    // Logs out only an active session; the page receives no reply here.
                    if (UserInfoHelper.isLoggedIn()) {
                        UserInfoHelper.logout("KwJavaScriptEx-H5Config.LOGIN_OUT")
                    }

                } else if ("get_psrc" == action) {
                    try {
                        val callback = json.optString("callback")
                        // psrc comes from the last pagetype or fromsrc seen and may be null.
                        nativeCallJavascript(callback, psrc)
                    } catch (e: java.lang.Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)
                    }

                } else if ("h5_login" == action) {
                    updateLoginInfo(json)
                } else if ("h5_update_vip" == action) {
                    try {
                        val from = json.optString("from")
                        EventBus.getInstance().sendEvent(EventKeys.JS_EVENT,
                                object : EventBus.EventCallback<JsEventObserver>() {
                                    override fun call() {
                                        ob?.onUpdateVip(from)
                                    }
                                })

                    } catch (e: Exception) {
                        Logger.error(TAG, " m:processJsonOnUIThread ", e)
                    }

                }
                // Runs after every handled branch, including actions with no branch of their own.
                if (mOnJsCallback != null)
                    mOnJsCallback!!.onResult(json)
            }
        })
    }

    /**
     * Posts the call through the event bus, so the page gets updateVipInfo with param, which may
     * be null, on a later pass rather than immediately.
     */
    fun refreshVipInfo(param: String?) {
        try {
            EventBus.getInstance().post(object : EventBus.Task() {
                override fun call() {
                    nativeCallJavascript(updateVipInfo, param)
                }
            })

        } catch (e: java.lang.Exception) {
            Logger.debug(TAG, " m:refreshWebDeepMode " + e.message)
        }

    }

    fun refreshWebDeepMode(deepModel: Int) {
        try {
            val jsLogin = JSONObject()
            // The mode is sent as a string. Example: 2 gives {"skinType":"2"}.
            jsLogin.put("skinType", "" + deepModel)
            EventBus.getInstance().post(object : EventBus.Task() {
                override fun call() {
                    nativeCallJavascript(updateDeepModeCallBack, jsLogin.toString())
                }
            })
        } catch (e: java.lang.Exception) {
            Logger.debug(TAG, " m:refreshWebDeepMode " + e.message)
        }

    }

    /**
     * Shorthand that always notifies the main login callback.
     */
    fun refreshWebLoginMsg(result: String?) {
        refreshWebLoginMsg(true, result)
    }

    /**
     * Result "2" means cancel: only logincancel is called, and the child and bang callbacks are
     * skipped.
     */
    fun refreshWebLoginMsg(notifyLoginSuc: Boolean, result: String?) {
        Logger.info(TAG, " m:[refreshWebLoginMsg]-notifyLoginSuc:" + notifyLoginSuc + " result:" + result)
        if ("2" == result) {
            Logger.debug(TAG, " m:refreshWebLoginMsg 取消")
            nativeCallJavascript("logincancel", result)
            return
        }

        if (notifyLoginSuc && !TextUtils.isEmpty(mLoginCallBack)) {
            try {

                // A null result is sent as an empty string.
                nativeCallJavascript(mLoginCallBack, result ?: "")

            } catch (e: java.lang.Exception) {
                Logger.debug(TAG, " m:refreshWebLoginMsg " + e.message)
            }

        }

        if (!TextUtils.isEmpty(mChildLoginCallBack)) {

            try {
                val json = JSONObject()
                json.put("result", result ?: "")
                // User fields are added only for result "1"; other results send just {"result":
                // ...}.
                if ("1" == result) {
                    json.put("uid", LoginManager.getInstance().currentUserInfo.uid.toString())
                    json.put("uname", LoginManager.getInstance().currentUserInfo.username)
                }
                // The child callback is delivered 1000 ms later, and its name is read from the
                // field only when the task runs.
                EventBus.getInstance().postDelayed(1000, object : EventBus.Task() {
                    override fun call() {

                        nativeCallJavascript(mChildLoginCallBack!!, json.toString())

                    }
                })

            } catch (e: java.lang.Exception) {
                Logger.debug(TAG, " m:refreshWebLoginMsg " + e.message)
            }

        }

        // The bang callback fires only on result "1" and always reports "success" with uid,
        // username, device id and sid.
        if (!TextUtils.isEmpty(mBangLoginCallBack) && "1" == result) {
            try {
                val json = JSONObject()
                json.put("result", "success")
                json.put("uid", LoginManager.getInstance().currentUserInfo.uid.toString())
                json.put("uname", LoginManager.getInstance().currentUserInfo.username)
                json.put("devid", DeviceInfo.getDeviceId())
                json.put("sid", LoginManager.getInstance().currentUserInfo.sid)

                nativeCallJavascript(mBangLoginCallBack!!, json.toString())

            } catch (e: java.lang.Exception) {
                Logger.debug(TAG, " m:refreshWebLoginMsg " + e.message)
            }

        }


    }

    fun setBangLoginCallBack(callback: String) {
        mBangLoginCallBack = callback
    }

    /**
     * Both outcomes reply to the page with device info, so the page receives data even when the
     * fetch fails.
     */
    @JvmField
    val callBackTempUserInfoListener: TempUserInfoManager.Listener = object : TempUserInfoManager.Listener {

        override fun onSuccess(callBackName: String) {

            EventBus.getInstance().post(object : EventBus.Task() {
                override fun call() {
                    val strret = get_dev_info()

                    nativeCallJavascript(callBackName, strret)
                    // Only success sets the VIP flag, after the reply has been sent.
                    MusicStoreManager.getInstance().vipFlag = true

                }
            })
        }

        override fun onFail(callBackName: String) {
            EventBus.getInstance().post(object : EventBus.Task() {
                override fun call() {
                    val strret = get_dev_info()
                    nativeCallJavascript(callBackName, strret)
                }
            })
        }
    }

    /**
    START 网络状态监听处理
     */

    val appObserver: EmptyStateListener = object : EmptyStateListener() {
        // Forwards each connectivity change to the page's netWorkStateChange function.
        override fun onNetworkChanged(isMobileOrUnknownConnected: Boolean, isWifiConnected: Boolean) {
            val strret = buildNetChangeJson(isMobileOrUnknownConnected, isWifiConnected)
            nativeCallJavascript("netWorkStateChange", strret)
        }
    }

    // Registered after all observers above are initialized.
    init {
        EventBus.getInstance().register(EventKeys.JS_CALLBACK, jsCallBackObserver)

        EventBus.getInstance().register(EventKeys.PLAY_CONTROL, playControlObserver)
        EventBus.getInstance().register(EventKeys.APP_STATE, appObserver)
    }

    /**
     * Example: (true, false) gives {"state":true,"isWifi":false}; if building fails, "{}" is
     * returned so the page still receives valid JSON.
     */
    fun buildNetChangeJson(isMobileOrUnknownConnected: Boolean, isWifiConnected: Boolean): String {
        var json: JSONObject
        val ret: String
        try {
            json = JSONObject()
            json.put("state", isMobileOrUnknownConnected)//是否连接network
            json.put("isWifi", isWifiConnected)//是否WiFi网络
            ret = json.toString()
        } catch (e: java.lang.Exception) {
            Logger.error(TAG, " m:buildNetChangeJson ", e)
            return "{}"
        }
        return ret
    }

    /**
    END     网络状态监听处理
     */

    fun setOnJsCallback(callback: JsonResultListener?) {
        mOnJsCallback = callback
    }
}
