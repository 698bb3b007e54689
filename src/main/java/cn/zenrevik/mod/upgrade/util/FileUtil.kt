/*
 * Checks and clears the downloaded-APK cache directory on an IO coroutine, reporting back through
 * callbacks. The cache check hashes every file, keeps any whose MD5 matches the config, deletes
 * the rest and passes the match's path to its callback on the main dispatcher.
 */
package cn.zenrevik.mod.upgrade.util

import logging.Logger
import cn.zenrevik.mod.upgrade.ApkUpgradeBase
import model.UpgradeConfig
import hash.Hasher

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FileUtil {
    private const val TAG = "VersionCheck-FileUtil"

    /**
     * Calls block(null) at once, on the caller's thread, when the config has no MD5; otherwise the
     * callback arrives later on Main.
     */
    fun checkLocalCacheUseful(
        block: (String?) -> Unit,
        info: UpgradeConfig?
    ) {
        Logger.log(TAG, "[checkLocalCacheUseful] info: $info")
        if (info == null || info.apkInfo == null || info.apkInfo!!.md5 == null) {
            block(null)
            return
        }
        val md5 = info.apkInfo!!.md5!!
        var result: String? = null
        CoroutineScope(Dispatchers.IO).launch {
            val dir = File(ApkUpgradeBase.apkDirectory)
            if (dir.exists() && dir.isDirectory) {
                // Keep the cached file whose hash matches, delete all others
                dir.listFiles()?.forEach {
                    runCatching {
                        val filePath = it.absolutePath
                        val fileMD5 = Hasher.fileMd5(filePath)
                        // The expected hash is trimmed and compared case-insensitively; if several
                        // files match, the last one listed wins, and runCatching skips any single
                        // file whose hashing or deletion throws.
                        if (!fileMD5.isNullOrEmpty() && md5.trim().equals(fileMD5, ignoreCase = true)) {
                            result = filePath
                        } else {
                            it.delete()
                        }
                    }
                }
            }

            withContext(Dispatchers.Main.immediate) {
                //返回数据
                block(result)
            }
        }
    }

    fun cleanApkCache(block: (() -> Unit)? = null) {
        Logger.log(TAG, "[cleanApkCache] block: $block")
        CoroutineScope(Dispatchers.IO).launch {
            val dir = File(ApkUpgradeBase.apkDirectory)
            if (dir.exists() && dir.isDirectory) {
                dir.listFiles()?.forEach {
                    runCatching {
                        if (it.name.endsWith(".apk")) {
                            it.delete()
                        }
                    }
                }
            }
            // Runs on the IO thread, not Main, and also runs when the directory is missing.
            block?.invoke()
        }
    }
}
