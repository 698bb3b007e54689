/*
 * Groups web view helpers that share no state: privacy URL building handed to PrivacyUrlBuilder,
 * reflective toggling of the app cache setting, query editing for kwflag and extra parameters, and
 * login cookie injection. Cookie injection runs as a chain. injectLoginCookies collects user,
 * session and device values for matching addresses, setCookies turns the map into a JSONObject,
 * and writeCookies enables cookies, writes each non-empty pair and flushes on a background thread.
 */
package webclient

import android.text.TextUtils
import android.webkit.WebSettings
import cn.zenrevik.base.bean.UserInfo
import cn.zenrevik.base.thread.KwThreadPool
import cn.zenrevik.base.util.DeviceInfo
import cn.zenrevik.base.util.UrlManagerUtils
import com.zenrevik.h5.KwWebView
import com.zenrevik.h5.WebCookieManager
import com.zenrevik.h5.util.PrivacyType
import logging.Logger
import org.json.JSONObject
import prefs.PreferenceStore
import userinfo.UserInfoHelper
import webparams.PrivacyUrlBuilder
import java.lang.reflect.Method
import java.util.HashMap

/**
 * WebView 工具集合：
 * - 隐私链接构造
 * - URL 的 kwflag 与查询参数拼接
 * - 登录信息写入 Cookie
 * - WebSettings 的反射设置
 */
object WebUtils {
    // 常量定义
    private val FIRST_STATE = 1
    private val SECOND_STATE = 2

    @JvmStatic
    fun buildPrivacyUrl(type: PrivacyType, isNight: Boolean): String {
        return PrivacyUrlBuilder.buildUrl(type, isNight)
    }

    @JvmStatic
     fun setAppCacheEnabled(webSettings: WebSettings?, flag: Boolean) {
        if (webSettings == null) {
            return
        }

        try {
            val clz = Class.forName("android.webkit.WebSettings")
            // The method is found by name at run time; on platform levels where WebSettings no
            // longer declares setAppCacheEnabled the lookup throws, and the catch below logs this
            // and leaves the settings unchanged.
            val method: Method = clz.getDeclaredMethod("setAppCacheEnabled", Boolean::class.javaPrimitiveType)
            method.setAccessible(true)
            method.invoke(webSettings, flag)
            Logger.info("WebUtils", "[handleWebSettings_setAppCacheEnabled] invoke")
        } catch (t: Throwable) {
            t.printStackTrace()
            Logger.info("WebUtils", "[handleWebSettings_setAppCacheEnabled] e:$t")
        }
    }
    private fun flushCookies(cookieManager: WebCookieManager) {
        try {
            // Any failure here is logged and swallowed, because this runs on a pool thread after
            // writeCookies has already returned.
            cookieManager.flushCookies()
        } catch (cookieE: Throwable) {
            cookieE.printStackTrace()
            Logger.info("WebUtils", "cookieManager.flush() e :$cookieE")
        }
    }
    /**
     * 为 URL 增加 kwflag 参数。
     * @param oldUrl URL字符串
     * @return 添加后的url
     */
    fun appendKwFlag(oldUrl: String?): String? {
        var url: String? = oldUrl
        // A URL that is null, empty, already contains kwflag or contains a # is returned
        // unchanged.
        if (oldUrl != null && !oldUrl.isEmpty() && !oldUrl.contains("kwflag") && !oldUrl.contains("#")) {
            val sb = StringBuilder(oldUrl)
            if (oldUrl.lastIndexOf('?') > 0) {
                if (oldUrl.endsWith("&") || oldUrl.endsWith("?")) {
                    sb.append("kwflag=" + buildKwFlag())
                    url = sb.toString()
                } else {
                    // The flag becomes the first query parameter; for example a.html?x=1 becomes
                    // a.html?kwflag=<uid>_<ms>&x=1, while a.html with no query gets ?kwflag=...
                    // appended.
                    sb.insert(oldUrl.lastIndexOf('?') + 1, "kwflag=" + buildKwFlag() + "&")
                    url = sb.toString()
                }
            } else {
                sb.append("?kwflag=" + buildKwFlag())
                url = sb.toString()
            }
        }
        return url
    }

    /**
     * 在已有的链接后拼接参数
     *
     * @param url 源网页地址
     * @param src 参数
     */
    fun appendQuery(url: String, src: String): String {
        var url = url
        val qParam = UrlManagerUtils.getEncodedParam(src)
        // With no '?', the parameter starts the query (p becomes p?q); after a trailing '?' it is
        // appended directly; otherwise it is joined with '&' (p?a=1 becomes p?a=1&q), where q is
        // the encoded form of src.
        if (url.contains("?")) {
            url = if (url.endsWith("?")) {
                url + qParam
            } else {
                "$url&$qParam"
            }
        } else {
            url = "$url?$qParam"
        }
        return url
    }
    fun buildKwFlag(): String {
        // The device UID and the current epoch milliseconds are joined by an underscore, so calls
        // on the same device differ only by time.
        return DeviceInfo.getDeviceUid() + "_" + System.currentTimeMillis()
    }

    fun injectLoginCookies(_webView: KwWebView?, format: String?) {
        try {
            // Cookies are written only when the address contains one of the two service host
            // names; for any other address, or a null one, nothing happens.
            if (format != null && (format.contains("corp-music.example") || format.contains("music-service.example"))) {
                val c_uid =
                    PreferenceStore.getString("", "login_uid", "0")
                val c_sid =
                    PreferenceStore.getString("", "login_sid", "0")
                val param = HashMap<Any, Any>()
                param["uid"] = c_uid
                param["sid"] = c_sid
                param["apiversion"] = 4
                param["device_uid"] = DeviceInfo.getDeviceUid()
                param["dev_id"] = DeviceInfo.getDeviceId()
                param["source"] = DeviceInfo.SOURCE
                param["version_name"] = DeviceInfo.VERSION
                val vuid: UserInfo? = UserInfoHelper.getUserInfo()
                // When there is no user info, vuid becomes "-1" and vsid the empty string, and
                // writeCookies later skips that empty vsid pair.
                var thiskuid = -1
                var thiskuun = ""
                if (vuid != null) {
                    thiskuid = vuid.uid
                    thiskuun = vuid.sessionId
                }
                param["vuid"] = "${thiskuid}"
                param["vsid"] = thiskuun
                val vomcode = DeviceInfo.getVinCode()
                param["vinCode"] = if (TextUtils.isEmpty(vomcode)) "UNKNOWN" else vomcode
                // This replaces the integer 4 stored above with the string "4"; optString yields 4
                // either way.
                param["apiversion"] = "4"
                // 按请求地址选择 Cookie 域名
                var domain = if (format.contains("corp-music.example")) ".corp-music.example" else ".music-service.example"
                setCookies(_webView, domain, param)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun setCookies(webView: KwWebView?, url: String, map: HashMap<Any, Any>) {
        if (TextUtils.isEmpty(url)) return
        if (map.isEmpty() || webView == null) return
        var json: JSONObject? = null
        try {
            // A failure to build the JSONObject is printed and ends the write, as does an empty
            // map or a null web view above.
            json = JSONObject(map)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        if (json == null) return
        writeCookies(webView, url, json)
    }

    fun writeCookies(webView: KwWebView, url: String, json: JSONObject) {
        if (TextUtils.isEmpty(url) || json.length() == 0) {
            return
        }
        val cookieManager = WebCookieManager
        cookieManager.setCookieEnabled(true)
        // Cookies are enabled globally, and third-party cookies for this web view, before any pair
        // is written.
        cookieManager.setThirdPartyCookiesEnabled(webView, true)
        for (key in json.keys()) {
            val value = json.optString(key)
            // Pairs with an empty key or an empty value are skipped, and every other pair is
            // written as key=value.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                cookieManager.putCookie(url, key + "=" + json.optString(key))
            }
        }
        // Flushing is queued on KwThreadPool, so this method returns before the cookies are
        // flushed.
        KwThreadPool.execute { flushCookies(cookieManager) }
    }
}
