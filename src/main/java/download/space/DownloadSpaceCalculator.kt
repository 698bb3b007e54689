/*
 * Estimates download space for SpaceCalculator. It adds the sizes of two PathUtil directories to
 * the resource size of the currently running DownloadTask. Any failure returns 0 instead of
 * throwing.
 */
package download.space

import logging.Logger
import cn.zenrevik.base.util.FileUtils
import cn.zenrevik.base.util.PathUtil
import cn.zenrevik.base.util.RunningTaskHolder
import cn.zenrevik.base.util.SpaceCalculator
import download.DownloadTask

class DownloadSpaceCalculator : SpaceCalculator {
    companion object {
    }

    /**
     * Returns 0 when the running task is not a DownloadTask or when the lookup throws.
     */
    private fun readCachedQuality(): Int {
        return try {
            val cached = RunningTaskHolder.getInstance().getTask()
            if (cached is DownloadTask) {
                bitrateSize(cached)
            } else {
                0
            }
        } catch (_: Throwable) {
            0
        }
    }

    // Falls back to 10 when the task has no resolvable resource.
    private fun bitrateSize(task: DownloadTask): Int {
        val reader = task.music
        return if (reader != null) {
            // The resource is looked up by the task's own quality.
            val bitrate = reader.getResource(task.quality)
            if (bitrate != null) {
                Logger.debug("AcmeDwnSpaceCalculator", "music bytes:" + bitrate.size)
                bitrate.size
            } else {
                10
            }
        } else {
            10
        }
    }

    /**
     * Reserved space is always 0.
     */
    override fun getReservedSpace(): Long {
        return 0L
    }

    /**
     * Example: directories of 1000 and 500 bytes plus a 200-byte resource give 1700. If either
     * size lookup throws, the result is 0 rather than a partial sum.
     */
    override fun getRequiredSpace(): Long {
        return try {
            val cacheDir = FileUtils.getSize(PathUtil.getDir(2))
            cacheDir + FileUtils.getSize(PathUtil.getDir(19)) + readCachedQuality()
        } catch (_: Throwable) {
            0L
        }
    }
}
