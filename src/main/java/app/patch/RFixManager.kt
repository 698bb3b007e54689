/*
 * Starts the RFix patch framework on a background thread, logs its callbacks and logs the load
 * outcome. init hands the work to KwThreadPool. initInternal installs RFixLogImpl as RFix's logger
 * and builds RFixParams from fixed id, key and version strings plus device, user and channel data.
 * It then wraps the Application in an application-like object and calls RFixInitializer.initialize
 * with a listener. checkResult then inspects the returned RFix and records a positive patch config
 * id in PatchStats.
 */
package app.patch

import android.app.Application
import android.os.Build
import android.os.SystemClock
import cn.zenrevik.base.thread.KwThreadPool
import cn.zenrevik.base.util.DeviceInfo
import cn.zenrevik.base.util.DeviceUtils2
import com.tencent.rfix.entry.DefaultRFixApplicationLike
import com.tencent.rfix.lib.RFix
import com.tencent.rfix.lib.RFixInitializer
import com.tencent.rfix.lib.RFixListener
import com.tencent.rfix.lib.RFixParams
import com.tencent.rfix.lib.config.PatchConfig
import com.tencent.rfix.lib.entity.RFixPatchResult
import com.tencent.rfix.loader.log.RFixLog
import hotfix.PatchStats
import logging.Logger
import userinfo.UserInfoHelper

object RFixManager {
    /**
     * Only logs each callback's arguments and changes no state.
     */
    class RFixManagerListener() : RFixListener {
        override fun onConfig(success: Boolean, result: Int, patchConfig: PatchConfig?) {
            log("[onConfig]: $success, $result, $patchConfig")
        }

        override fun onDownload(success: Boolean, result: Int, patchConfig: PatchConfig?, message: String?) {
            log("[onDownload]: $success, $result, $patchConfig, $message")
        }

        override fun onInstall(success: Boolean, result: Int, patchResult: RFixPatchResult?) {
            log("[onInstall]: $success, $result, $patchResult")
        }
    }

    /**
     * A null RFix or null load result is logged and ends the check. On loader success, only a
     * positive config id is recorded. On failure, the result code is logged.
     */
    private fun checkResult(rFix: RFix?) {
        // The safe call lets a null RFix reach the null check below instead of throwing here.
        val loadResult = rFix?.loadResult
        if (rFix == null) {
            log("[checkResult] rfix is null")
            return
        }
        if (loadResult == null) {
            log("[checkResult] loadResult is null")
            return
        }
        if (loadResult.isLoaderSuccess()) {
            val patchInfo = loadResult.patchInfo
            log("[checkResult] loadResult success patchInfo: $patchInfo")
            if (patchInfo != null) {
                val configId = patchInfo.configId
                // For example, a configId of 0 is logged with patchInfo but never reaches
                // PatchStats.
                if (configId > 0) {
                    PatchStats.recordConfigId(configId)
                    return
                }
            }
            return
        }
        log("[checkResult] loadResult: ${loadResult.result}")
    }

    /**
     * Gives 0 when logged out or when user info is null, so RFix then receives the user id "0".
     */
    private fun getUserId(): Int = if (UserInfoHelper.isLoggedIn()) UserInfoHelper.getUserInfo()?.getUid() ?: 0 else 0

    private fun initInternal(application: Application) {
        log("[initInternal]")
        // elapsedRealtime is monotonic, so the duration logged at the end is unaffected by
        // wall-clock changes.
        val startTime = SystemClock.elapsedRealtime()
        // Set before initialize, so logging done by RFix during initialization goes through
        // RFixLogImpl.
        RFixLog.setLogImpl(RFixLogImpl())
        val deviceId = DeviceInfo.getDeviceId()
        val rFixParams = RFixParams("YOUR_RFIX_APP_ID", "YOUR_RFIX_APP_KEY").setAppVersion("7.4.3.21").setDeviceId(deviceId).setDeviceManufacturer(Build.MANUFACTURER).setDeviceModel(Build.MODEL).setUserId(getUserId().toString()).setCustomProperty("channel", DeviceUtils2.getChannel())
        log("[initInternal] $rFixParams")
        val createApplicationLike = DefaultRFixApplicationLike.createApplicationLike(application)
        // Without an application-like object, initialize is never called and no listener is
        // registered.
        if (createApplicationLike == null) {
            Logger.error("RFixManager", "[initInternal] error: applicationLike is null")
            return
        }
        val rFixManagerListener = RFixManagerListener()
        val initialize = RFixInitializer.initialize(createApplicationLike, rFixParams, rFixManagerListener)
        checkResult(initialize)
        log("[initInternal] finish in ${SystemClock.elapsedRealtime() - startTime}")
    }

    private fun log(message: String) {
        Logger.info("RFixManager", message)
    }

    /**
     * Returns at once; patch loading happens later on a pool thread, so callers can't assume it
     * has finished.
     */
    fun init(application: Application) {
        log("[init]")
        KwThreadPool.runThread(Runnable {
            initInternal(application)
        })
    }
}
