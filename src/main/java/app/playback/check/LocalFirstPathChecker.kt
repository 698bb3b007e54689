/*
 * Picks a playable local file for a track and writes it into music.filePath, trying sources in
 * turn: the file path the track already carries, then the finished-download list, then the play
 * cache. Each source is checked against the user's flags computed once at the start (verified,
 * bound, bought, limit-free, free time) and against the file's quality. For ordinary tracks, a
 * download or cache file is also dropped unless its quality ordinal equals
 * QualityFactory.getUseQuality(). Tracks with play type 1 take a separate early-return path with
 * no permission checks. Play type 2 changes which found file may be used in the final choice.
 */
package app.playback.check

import account.PlayerManager
import android.text.TextUtils
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.util.FileUtils
import cn.zenrevik.base.util.QualityFactory
import cn.zenrevik.service.MainService
import cn.zenrevik.unkeep.service.downloader.DownloadCache
import limitfree.LimitFreeManager
import logging.Logger
import userinfo.UserInfoHelper
import app.vip.MusicStoreManager

/**
 * 优先使用本地已有文件，其次查找下载列表，再次查找播放缓存；每种来源使用之前都先校验权限和音质。
 */
class LocalFirstPathChecker :LocalCheckStrategy() {
    /**
     * The returned name differs from the "CheckPathUseFirst" label passed to setCurPlayQuality
     * further down, so searching logs by one will not find the other.
     */
    override fun getStrategyName(): String {
        return "CheckPathUserFirst"
    }

    /**
     * Works by mutating music in place (filePath, linkRetry, failCount, current play quality)
     * rather than returning a result; a null music leaves nothing changed.
     */
    override fun checkLocalFile(music: Music?, hasFreeTime: Boolean) {
        music ?: return
        Logger.i(tag, "playProcess -> checkLocalFile -> filepath:" + music.filePath)
        var path = music.filePath
        // Both candidates start as empty strings, not null, so later emptiness checks treat "not
        // found" and "rejected" the same way.
        var downloadFile: String? = ""
        var cacheFile: String? = ""
        // All permission flags are read once here, so every branch below judges the same snapshot
        // even if the user state changes during the call.
        val isVipUser = UserInfoHelper.isVerified()
        val isValidUser = UserInfoHelper.isSessionValid()
        val isBindPhone = UserInfoHelper.isBound()
        val hasBuy = MusicStoreManager.getInstance().hasBought(music.musicRid)
        val isLimited = LimitFreeManager.isLimited(music)
        val useQuality = QualityFactory.getUseQuality()
        // Only values 1 and 2 are distinguished; any other play type goes down the ordinary path
        // with panPlay false.
        val musicPlayType = music.getMusicPlayType()
        val panPlay = musicPlayType == 2
        val cachePlay = musicPlayType == 1

        Logger.i(
            tag,
            "playProcess -> checkLocalFile -> isVipUser:" + isVipUser +
                    ",hasBuy:" + hasBuy +
                    ",useQuality:" + useQuality +
                    ",isLimited:" + isLimited +
                    ",musicPlayType:" + musicPlayType
        )
        // Type 1 tracks take their own path: a finished download or the first cache entry is used
        // as is, with no permission or quality check, and the method returns.
        if (cachePlay) {
            Logger.i(tag, "playProcess -> checkLocalFile ->rid=0 的云盘数据缓存")
            // Clearing first means that if neither the download list nor the cache yields a file,
            // the track ends with an empty path instead of a stale one.
            music.filePath = ""
            val downList = PlayerManager.getInstance().getMusicList("download.finish")
            if (downList != null && !downList.isEmpty()) {
                // indexOf relies on Music equality, so the matched entry may be a different
                // object; only its filePath is copied over.
                val index = downList.indexOf(music)
                if (index >= 0) {
                    val music1 = downList[index]
                    if (FileUtils.exists(music1.filePath)) {
                        music.filePath = music1.filePath
                        Logger.i(tag, "playProcess -> checkLocalFile ->云盘数据 存在下载")
                    }
                }
            }
            // The cache is consulted only when the download list gave nothing, so a downloaded
            // copy always takes priority here.
            if (TextUtils.isEmpty(music.filePath)) {
                val list = DownloadCache.getCachedList(music.musicRid, music.sourceId)
                if (!list.isEmpty()) {
                    music.filePath = list[0].filePath
                    Logger.i(tag, "playProcess -> checkLocalFile ->云盘数据 存在播放缓存：" + music.filePath)
                }
            }

            // The boolean result is only logged; it does not change filePath before returning.
            val exists: Boolean = MainService.getDownloadProxy()
                .syncCheckHasLocalFile(music, MusicQuality.AUTO)
            if (exists) {
                Logger.i(
                    tag,
                    "playProcess -> checkLocalFile -> syncCheckHasLocalFile exists:" + exists + ",quality:" + music + ".downQuality"
                )
            }
            return
        }

        // localQuality stays null unless the carried path passes all file checks, and the step at
        // the shortcut below depends on that.
        var localQuality: MusicQuality? = null
        // The carried path is only considered when the file exists and is neither a trial, temp
        // nor incomplete file; otherwise both the path and music.filePath are wiped.
        if (!TextUtils.isEmpty(path) && FileUtils.exists(path) &&
            !FileUtils.isTrialFile(path) && !FileUtils.isTempFile(path) &&
            !FileUtils.isIncomplete(path)
        ) {
            // The carried path is trusted only with a known download quality; a null quality
            // clears path, which disables the shortcut below.
            localQuality = music.downloadQuality
            if (localQuality != null) {
                when (localQuality) {
                    // ZPLY is never accepted from the carried path, whatever the user's flags.
                    MusicQuality.ZPLY -> {
                        path = ""
                    }

                    // ZPGA501 and DB share the same rule: a bound account or a purchase is
                    // required.
                    MusicQuality.ZPGA501 -> {
                        if (!isBindPhone && !hasBuy) {
                            path = ""
                        }
                    }

                    MusicQuality.DB -> {
                        if (!isBindPhone && !hasBuy) {
                            path = ""
                        }
                    }

                    else -> {
                        // Other qualities are rejected only when all three fail; for example a
                        // non-verified user who has not bought the track keeps the path if
                        // music.canPlay(localQuality) is true.
                        if (!isVipUser && !hasBuy && !music.canPlay(localQuality)) {
                            path = ""
                        }
                    }
                }
                Logger.i(
                    tag,
                    "playProcess -> checkLocalFile ->   来自Acme其他端的下载文件 localQuality:" + localQuality + ",path:" + path
                )
            } else {
                // A null download quality clears path while music.filePath keeps its old value.
                path = ""
            }
        } else {
            // Resetting music.filePath here means a rejected or missing file never survives to the
            // final step.
            music.filePath = ""
            path = ""
            localQuality = null
        }


        //使用来自其他端的下载文件（要验证权限）
        if (localQuality != null && !TextUtils.isEmpty(path) && FileUtils.exists(path)) {
            // Early return: an accepted carried path skips the download list, the cache, and the
            // closing syncCheckHasLocalFile call.
            music.filePath = path
            Logger.i(tag, "playProcess -> checkLocalFile ->  直接播放 来自己本地的查找  rid>0")
            return
        }

        //查找下载路径
        if (music.musicRid > 0) {
            // A musicRid of zero or below skips both the download-list and cache searches, leaving
            // only the final step with empty candidates.
            var downloadbitrate = 0
            val downList = PlayerManager.getInstance().getMusicList("download.finish")
            if (downList != null && !downList.isEmpty()) {
                try {
                    // Any exception inside this block is logged at the catch and leaves
                    // downloadFile as it was, so the cache search still runs.
                    var index = downList.indexOf(music)
                    if (index < 0) {
                        Logger.i(tag, "playProcess -> checkLocalFile ->  不在下载列表")
                    } else {
                        var downloadQuality: MusicQuality?
                        var music1 = downList[index]
                        // The quality comes from the bitrate DownloadCache records for the rid,
                        // not from the matched list entry.
                        downloadbitrate = DownloadCache.getDownloadBitrate(music.musicRid)
                        downloadQuality = QualityFactory.getQuality(downloadbitrate)
                        // A null quality from QualityFactory means the downloaded file is ignored
                        // entirely.
                        if (FileUtils.exists(music1.filePath) && downloadQuality != null) {
                            //存在下载本地路径
                            when (downloadQuality) {
                                // Unlike the carried-path check, the ZPLY and ZPGA501 download is
                                // accepted here when bound, bought or limit-free.
                                MusicQuality.ZPLY, MusicQuality.ZPGA501 -> {
                                    if (isBindPhone || hasBuy || isLimited) {
                                        downloadFile = music1.filePath
                                        Logger.i(
                                            tag,
                                            "playProcess -> checkLocalFile ->  有权限 至臻下载路径 rid:" + music.musicRid + ",name" + music.name + ",downloadFile" + downloadFile
                                        )
                                    } else {
                                        Logger.i(
                                            tag,
                                            "playProcess -> checkLocalFile -> 无权限 至臻下载路径 不赋值"
                                        )
                                    }
                                }

                                MusicQuality.DB -> {
                                    if (isBindPhone || hasBuy || isLimited) {
                                        downloadFile = music1.filePath
                                        Logger.i(
                                            tag,
                                            "playProcess -> checkLocalFile ->  有权限 杜比下载路径 rid:" + music.musicRid + ",name" + music.name + ",downloadFile" + downloadFile
                                        )
                                    } else {
                                        Logger.i(
                                            tag,
                                            "playProcess -> checkLocalFile ->  无权限 杜比下载路径 不赋值"
                                        )
                                    }
                                }

                                else -> {
                                    // Any one of verified, bought, canPlay or limit-free is enough
                                    // for other qualities.
                                    if (isVipUser || hasBuy
                                        || music.canPlay(downloadQuality)
                                        || isLimited
                                    ) {
                                        downloadFile = music1.filePath
                                        Logger.i(
                                            tag,
                                            "playProcess -> checkLocalFile ->  存在下载路径 rid:" + music.musicRid + ",name" + music.name + ",downloadFile" + downloadFile
                                        )
                                    } else if (!isVipUser && !hasBuy && hasFreeTime && downloadQuality.ordinal <= MusicQuality.HIGHQUALITY.ordinal) {
                                        // Free time only unlocks qualities whose ordinal is at
                                        // most HIGHQUALITY's; higher ones fall through to the
                                        // rejection log.
                                        downloadFile = music1.filePath
                                        Logger.i(
                                            tag,
                                            "playProcess -> checkLocalFile ->  无权限 有免费时长 存在下载路径 " +
                                                    " downloadbitrate: " + downloadbitrate +
                                                    " downloadquality" + downloadQuality +
                                                    " downloadFile: " + downloadFile
                                        )
                                    } else {
                                        Logger.i(
                                            tag,
                                            "playProcess -> checkLocalFile ->  无权限 存在下载路径 " +
                                                    " downloadbitrate: " + downloadbitrate +
                                                    " downloadquality" + downloadQuality +
                                                    " downloadFile: " + downloadFile
                                        )
                                    }
                                }
                            }

                            // Accepted downloads must match the preferred quality by ordinal; for
                            // example a HIGHQUALITY file is dropped when getUseQuality() returns a
                            // different quality.
                            if (!TextUtils.isEmpty(downloadFile)) {
                                //两种码率不等，置空
                                if (downloadQuality.ordinal != useQuality.ordinal) {
                                    downloadFile = ""
                                    Logger.i(
                                        tag,
                                        "playProcess -> checkLocalFile ->  存在下载路径 但是码率不匹配置空"
                                    )
                                } else {
                                    // Setting the play quality here happens before the cache
                                    // search, which may set it again.
                                    music
                                        .setCurPlayQuality(
                                            downloadQuality,
                                            "CheckPathUseFirst"
                                        )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Only the message is logged; the stack trace is not.
                    Logger.e(tag, " m:checkLocalFile " + e.message)
                }
            } else {
                Logger.i(tag, "playProcess -> checkLocalFile ->  下载列表为空")
            }
        }


        if (music.musicRid > 0) {
            //查找播放缓存
            val cachedList = DownloadCache.getCachedList(music.musicRid, music.sourceId)
            // Entries are scanned in list order and most accepting branches break, so the first
            // acceptable entry usually wins.
            if (cachedList.size > 0) {
                for (music1 in cachedList) {
                    // Trial cache files are kept only for users who are not verified, not
                    // limit-free and have no free time, and only if retry or fail counters are
                    // non-zero.
                    if (FileUtils.isTrialFile(music1.filePath)) {
                        if (isVipUser || isLimited || hasFreeTime) {
                            Logger.i(tag, "playProcess -> checkLocalFile -> vip 试听 不赋值")
                        } else {
                            if (music1.linkRetry != 0 || music1.failCount != 0) {
                                cacheFile = music1.filePath
                                // The retry and fail counters are copied onto music so the caller
                                // keeps counting from the cached state.
                                music.linkRetry = music1.linkRetry
                                music.failCount = music1.failCount
                                Logger.i(
                                    tag,
                                    "playProcess -> checkLocalFile -> 非vip 试听 缓存file:$cacheFile"
                                )
                            } else {
                                // A trial entry with both counters at zero is removed from the
                                // cache instead of being used.
                                DownloadCache.removeCache(music1.filePath)
                                Logger.i(
                                    tag,
                                    "playProcess -> checkLocalFile -> 非vip 试听起止时间不正确"
                                )
                            }
                            // After handling the first trial entry the loop stops, whether it was
                            // kept or removed.
                            break
                        }
                    } else {
                        // Quality for cache entries is derived from the bitrate encoded in the
                        // file path.
                        val playCachebitrate = DownloadCache.getBitrateFromPath(music1.filePath)
                        val musicQuality = QualityFactory.getQuality(playCachebitrate)
                        // ZPLY, ZPGA501 and DB are tested before the general verified check, so a
                        // verified user without a bound account or purchase cannot use them from
                        // cache.
                        if (musicQuality != null && (musicQuality == MusicQuality.ZPLY || musicQuality == MusicQuality.ZPGA501)) {
                            if (isBindPhone || hasBuy || isLimited) {
                                cacheFile = music1.filePath
                                Logger.i(
                                    tag,
                                    "playProcess -> checkLocalFile ->    超会 至臻音质 缓存$cacheFile"
                                )
                                break
                            } else {
                                Logger.i(
                                    tag,
                                    "playProcess -> checkLocalFile ->   非超会 至臻音质 缓存 不赋值"
                                )
                            }
                        } else if (musicQuality != null && musicQuality == MusicQuality.DB) {
                            if (isBindPhone || hasBuy || isLimited) {
                                cacheFile = music1.filePath
                                Logger.i(
                                    tag,
                                    "playProcess -> checkLocalFile ->    超会/车载 杜比音质 缓存$cacheFile"
                                )
                                break
                            } else {
                                Logger.i(
                                    tag,
                                    "playProcess -> checkLocalFile ->   非超会/车载 至臻音质 缓存 不赋值"
                                )
                            }
                        } else if ((isVipUser || hasBuy || isLimited) && musicQuality != null) {
                            cacheFile = music1.filePath
                            Logger.i(
                                tag,
                                "playProcess -> checkLocalFile -> 会员 非至臻音质 缓存$cacheFile"
                            )
                            break
                        } else if (musicQuality != null && music.canPlay(musicQuality)) {
                            // This branch does not break, so a later entry can still overwrite
                            // cacheFile.
                            cacheFile = music1.filePath
                            Logger.i(
                                tag,
                                "playProcess -> checkLocalFile ->  非vip 非试听缓存免费$cacheFile"
                            )
                        } else if (hasFreeTime && musicQuality != null && musicQuality.ordinal <= MusicQuality.HIGHQUALITY.ordinal) {
                            Logger.i(
                                tag,
                                "playProcess -> checkLocalFile ->  有免费时长 并且音质低于超品"
                            )
                            // Like the free-time download rule, only qualities up to HIGHQUALITY
                            // by ordinal qualify.
                            cacheFile = music1.filePath
                            break
                        } else {
                            Logger.i(
                                tag,
                                "playProcess -> checkLocalFile ->  非vip 非试听缓存付费 不赋值"
                            )
                        }
                        Logger.i(
                            tag,
                            "playProcess -> checkLocalFile ->   会员 playCachebitrate $playCachebitrate"
                        )
                        // The bitrate check runs only for non-trial entries that did not break
                        // out, and deletes the file even when the branch above just chose it,
                        // clearing cacheFile again.
                        if (playCachebitrate < 24) {
                            FileUtils.delete(music1.filePath)
                            Logger.i(tag, "playProcess -> checkLocalFile -> 小于24的码率文件删除")
                            cacheFile = ""
                        }
                    }

                }
                // A chosen path whose file no longer exists, or that ends in ".dat", is discarded.
                if (FileUtils.exists(cacheFile)) {
                    if (cacheFile!!.endsWith(".dat")) cacheFile = "" else Logger.i(
                        tag,
                        "playProcess -> checkLocalFile ->  after 查找播放缓存 name:" + music.name + ",rid:" + music.musicRid + "，filepath:" + music.filePath
                    )
                } else {
                    cacheFile = ""
                }
                // Trial files skip the quality match, since their quality is fixed later.
                if (!TextUtils.isEmpty(cacheFile) && !FileUtils.isTrialFile(cacheFile)) {
                    val quality =
                        QualityFactory.getQuality(DownloadCache.getBitrateFromPath(cacheFile))
                    // Cached files follow the same ordinal match rule as downloads; a mismatch
                    // clears cacheFile.
                    if (quality.ordinal != useQuality.ordinal) {
                        cacheFile = ""
                        Logger.i(
                            tag,
                            "playProcess -> checkLocalFile ->  存在缓存路径 但是码率不匹配置空"
                        )
                    } else {
                        music.setCurPlayQuality(quality, "CheckPathUseFirst")
                    }
                }
            }
        }

        //终极判断
        val downloadbitrate = DownloadCache.getDownloadBitrate(music.musicRid);
        // Qualities are recomputed from the bitrates; with an empty cacheFile the path lookup has
        // nothing to parse.
        val playCachebitrate = DownloadCache.getBitrateFromPath(cacheFile)
        val downloadQuality = QualityFactory.getQuality(downloadbitrate);
        val playCacheQuality = QualityFactory.getQuality(playCachebitrate)
        // When both candidates survive, a trial cache file wins; otherwise the download is used
        // unless play type is 2.
        if (!TextUtils.isEmpty(cacheFile) && !TextUtils.isEmpty(downloadFile)) {
            if (FileUtils.isTrialFile(cacheFile)) {
                // A trial file is always played at HIGHQUALITY regardless of its path bitrate.
                music.setCurPlayQuality(MusicQuality.HIGHQUALITY, "CheckPathUseFirst")
                music.filePath = cacheFile
            } else {
                if (panPlay) {
                    Logger.i(tag, "playProcess -> checkLocalFile - 非伴唱缓存 播放伴唱不可用")
                } else {
                    // The download path is assigned together with the quality derived from
                    // cacheFile.
                    music.filePath = downloadFile
                    music.setCurPlayQuality(playCacheQuality, this.getTag())
                }
            }
        } else if (!TextUtils.isEmpty(cacheFile)) {
            // With only a cache file, play type 2 accepts only BCMS files and other types reject
            // BCMS files.
            if (panPlay) {
                if (playCacheQuality == MusicQuality.BCMS) {
                    music.filePath = cacheFile
                } else {
                    Logger.i(tag, "playProcess -> checkLocalFile - 非伴唱缓存 播放伴唱不可用")
                }
            } else {
                if (playCacheQuality == MusicQuality.BCMS) {
                    Logger.i(tag, "playProcess -> checkLocalFile - 伴唱缓存，播放非伴唱不可用")
                } else {
                    music.filePath = cacheFile
                    music.setCurPlayQuality(playCacheQuality, this.getTag())

                }
            }

        } else if (!TextUtils.isEmpty(downloadFile)) {
            // A download alone is never used for play type 2, so such a track keeps whatever
            // filePath survived earlier, possibly empty.
            if (panPlay) {
                Logger.i(tag, "playProcess -> checkLocalFile - 播放伴唱，下载不使用")
            } else {
                music.filePath = downloadFile
                music.setCurPlayQuality(downloadQuality, this.getTag())
            }
        }

        // The check always uses AUTO quality and its result is only logged.
        val exists: Boolean = MainService.getDownloadProxy()
            .syncCheckHasLocalFile(music, MusicQuality.AUTO)
        if (exists) {
            Logger.i(
                tag,
                "playProcess -> checkLocalFile -> syncCheckHasLocalFile exists:" + exists + ",quality:" + music + ".downQuality"
            )
        }
    }

}
