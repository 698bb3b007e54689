/*
 * Drives the upgrade flow in-app. checkVersion fetches the configuration through UserCheckRepo and
 * shows the upgrade dialog on the main dispatcher. Downloads go through the ApkUpgradeBase hooks,
 * and their callback either installs the APK or falls back to ApkInstallHolder's pending task.
 */
package cn.zenrevik.mod.upgrade

import logging.Logger
import app.activity.ToastUtil
import cn.zenrevik.mod.upgrade.repo.UserCheckRepo
import cn.zenrevik.mod.upgrade.widget.AppVersionCheckGlobal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.ApkInfo
import model.UpgradeConfig

class UserCheckImplV2 : ApkUpgradeBase() {

    private var versionInfo: UpgradeConfig? = null

    fun startCheck() {
        this.installPendingApk()
    }

    /**
     * Notifies AppVersionCheckGlobal before the base class starts the download.
     */
    override fun startDownload(apkInfo: UpgradeConfig?) {
        AppVersionCheckGlobal.onDownloadStart()
        super.startDownload(apkInfo)
    }

    override fun doDownload(apkInfo: ApkInfo) {
        this.downloadApk(apkInfo, true, object : UpgradeCallback {
            override fun onFailed() {
                // On failure the pending task takes priority, and the toast appears only when no
                // task is held.
                if (ApkInstallHolder.hasPendingTask()) {
                    ApkInstallHolder.runPendingTask()
                } else {
                    ToastUtil.postToastForced("安装包下载失败")
                }
            }

            override fun onSucceeded() {
                // The task is cleared before installing, so a later failure finds no task to
                // rerun.
                ApkInstallHolder.clearPendingTask()
                this@UserCheckImplV2.installApk(apkInfo)
            }
        })
    }

    suspend fun checkVersion() {
        // A non-zero downloadingId counts as a download in progress, so no new request is made.
        if (downloadingId != 0) {
            ToastUtil.postToastForced("最新安装包正在下载中")
            return
        }
        versionInfo = UserCheckRepo.requestVersionInfo()
        if (versionInfo == null || versionInfo!!.apkInfo == null) {
            ToastUtil.postToastForced("您的软件已是最新版本")
        } else {
            try {
                // The launch uses a fresh scope that is not tied to the caller, so the dialog
                // still shows if the caller is cancelled. The catch only sees errors raised while
                // launching, not ones thrown inside showUpgradeDialog.
                CoroutineScope(Dispatchers.Main.immediate).launch {
                    showUpgradeDialog(versionInfo)
                }
            } catch (th: Exception) {
                Logger.error("UserCheckImplV2", "[checkVersion] error: ${th.localizedMessage}")
            }
        }
    }
}
