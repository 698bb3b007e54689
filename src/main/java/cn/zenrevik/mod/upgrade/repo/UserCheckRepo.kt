/*
 * Fetches the upgrade configuration off the main thread and turns it into an UpgradeConfig.
 * requestVersionInfo bridges a Dispatchers.IO job into a suspend call. It decrypts the response
 * body with CryptoUtil using the cache root, then hands the result to parseVersionInfo. Each
 * failing step resumes with null: no response, an unsuccessful result, an empty body, an empty
 * decryption or a parse exception. Callers therefore cannot tell an error apart from having no
 * update.
 */
package cn.zenrevik.mod.upgrade.repo

import logging.Logger
import app.network.StorageDirs
import cn.zenrevik.base.util.CryptoUtil
import cn.zenrevik.base.util.UrlManagerUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import http.HttpRequest
import org.json.JSONObject
import model.ApkInfo
import model.UpgradeConfig
import kotlin.coroutines.resume

object UserCheckRepo {

    /**
     * If the caller is cancelled, invokeOnCancellation cancels the IO job. Each path inside the
     * job resumes the continuation once and then returns.
     */
    suspend fun requestVersionInfo(): UpgradeConfig? = suspendCancellableCoroutine { continuation ->
        val appUrl = UrlManagerUtils.getAppInfoUrl()

        val job = CoroutineScope(Dispatchers.IO).launch {
            val httpRequest = HttpRequest()
            val result = httpRequest.request(appUrl)
            if (result == null || !result.isSuccess) {
                continuation.resume(null)
                return@launch
            }
            val resultString = result.body()
            if (resultString.isNullOrEmpty()) {
                Logger.d("UserCheckRepo", "apk upgrade resultString empty")
                continuation.resume(null)
                return@launch
            }
            val decryptJson =
                CryptoUtil.decrypt(resultString, StorageDirs.getCacheRoot())
            if (decryptJson.isNullOrEmpty()) {
                Logger.d("UserCheckRepo", "apk upgrade decryptJson empty")
                continuation.resume(null)
                return@launch
            }
            val versionInfo = try {
                parseVersionInfo(decryptJson)
            } catch (e: Exception) {
                Logger.d("UserCheckRepo", "parseNewApkInfo error: ${e.localizedMessage}")
                // 解析错误时也当作没有新版本信息处理
                null
            }
            continuation.resume(versionInfo)
        }

        continuation.invokeOnCancellation {
            job.cancel()
        }
    }

    private fun parseVersionInfo(jsonString: String): UpgradeConfig? {
        val dataJson = JSONObject(jsonString).optJSONObject("data")
        // A missing or empty "data" object yields null; for example {"data":{}} has length 0 and
        // returns null.
        if (dataJson == null || dataJson.length() <= 0) {
            return null
        }
        return UpgradeConfig().apply {
            backgroundPic = dataJson.optString("backgroundPic")
            exitPic = dataJson.optString("exitPic")
            installPic = dataJson.optString("installPic")
            // apkInfo is always created, so a data object without install fields still gives a
            // non-null apkInfo, and checkVersion will then show the dialog.
            apkInfo = ApkInfo().also { info ->
                info.url = dataJson.optString("installUrl")
                info.size = dataJson.optLong("installSize")
                info.version = dataJson.optLong("version")
                info.md5 = dataJson.optString("fileMd5")
            }
            tipNumber = dataJson.optInt("tipNumber")
            tipDayNumber = dataJson.optInt("tipDayNumber")
            // The flags are true only for the integer 1; an absent key gives 0 from optInt, which
            // means false.
            popUp = dataJson.optInt("popUp") == 1
            forceUpgrade = dataJson.optInt("forceUpgrade") == 1
            id = dataJson.optLong("id")
        }
    }
}
