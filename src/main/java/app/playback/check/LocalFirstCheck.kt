/*
 * Decides which local file, if any, a track should play from, and writes it into music.filePath;
 * the non-cloud paths that pick a file also set the current play quality. Cloud items
 * (musicPlayType 1) only take a finished download or the first cache entry, then return. Other
 * items go through up to three stages. First, the item's existing filePath is checked against its
 * downloadQuality. If that fails, the finished-download list is searched, and then the play cache
 * entries are scanned. A last step chooses between the download and cache candidates, preferring
 * the higher bitrate and matching accompaniment (BCMS) files to accompaniment playback. The
 * entitlement flags read at the start (verified, bound, purchased, limited-free, plus the caller's
 * hasfreetime) gate every stage.
 */
package app.playback.check

import android.text.TextUtils
import account.PlayerManager
import app.vip.MusicStoreManager
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.util.FileUtils
import cn.zenrevik.base.util.QualityFactory
import cn.zenrevik.service.MainService
import cn.zenrevik.unkeep.service.downloader.DownloadCache
import limitfree.LimitFreeManager
import logging.Logger
import userinfo.UserInfoHelper

/**
 * 本地优先播放：在本地下载文件和播放缓存中查找可播放的文件
 */

class LocalFirstCheck : LocalCheckStrategy() {

    /**
     * 校验当前歌曲是否有可用的本地下载文件或播放缓存，结果写入 music.filePath
     */
    override fun checkLocalFile(music: Music?, hasfreetime: Boolean) {
        // A null track is left alone, and no path or quality is touched.
        if (music == null) {
            return
        }
        Logger.info(logTag(), "playProcess -> checkLocalFile -> filepath:" + music.filePath)
        // downloadfile holds the download candidate through all stages; an empty string means
        // there is no usable download.
        var downloadfile = music.filePath
        val isVip = UserInfoHelper.isVerified() //会员
        UserInfoHelper.isSessionValid()
        val hasBind = UserInfoHelper.isBound() //绑定
        val hasBuy = MusicStoreManager.getInstance().isPurchased(music.musicRid)//版权
        val isLimitFree = LimitFreeManager.isLimited(music)//限免
        // isZp is only logged here; no branch below reads it.
        val isZp = QualityFactory.getUseQuality()
        var localQuality: MusicQuality? = null
        val musicPlayType = music.musicPlayType
        // Type 2 is treated as accompaniment playback, which later accepts only a BCMS cache file.
        // Type 1 is the cloud branch below.
        val isAc = musicPlayType == 2
        val isCloud = musicPlayType == 1
        Logger.info(logTag(), "playProcess -> checkLocalFile -> isVipUser:" + isVip + ",hasBuy:" + hasBuy + ",useQuality:" + isZp
                + ",isLimited:" + isLimitFree + ",musicPlayType:" + musicPlayType)
        // Cloud items skip every entitlement check. The path is cleared first so a stale filePath
        // cannot survive if neither lookup finds a file.
        if (isCloud) {// 云盘数据
            Logger.info(logTag(), "playProcess -> checkLocalFile ->rid=0 的云盘数据缓存")
            music.filePath = ""
            val oDownDatas = PlayerManager.getMusicListManager().getMusicList("download.finish")
            if (oDownDatas != null && !oDownDatas.isEmpty()) {
                // The match uses indexOf, so it depends on Music equality, and only an existing
                // file replaces the empty path.
                val index = oDownDatas.indexOf(music)
                if (index >= 0) {
                    val oDownData = oDownDatas[index]
                    if (FileUtils.isFileExist(oDownData.filePath)) {
                        music.filePath = oDownData.filePath
                        Logger.info(logTag(), "playProcess -> checkLocalFile ->云盘数据 存在下载")

                    }
                }
            }
            // The cache is only consulted when no finished download was found; it takes the first
            // entry without checking quality or file type.
            if (TextUtils.isEmpty(music.filePath)) {
                val cacheList = DownloadCache.getCacheList(music.musicRid, music.sourceId)
                if (!cacheList.isEmpty()) {
                    music.filePath = cacheList[0].filePath
                    Logger.info(logTag(), "playProcess -> checkLocalFile ->云盘数据 存在播放缓存：" + music.filePath)
                }
            }
            val exists = MainService.getDownloadProxy().syncCheckHasLocalFile(music, MusicQuality.AUTO)
            if (exists) {
                Logger.info(logTag(), "playProcess -> checkLocalFile -> syncCheckHasLocalFile exists:" + exists + ",quality:" + music + ".downQuality")
            }
            // Returning here skips the final selection, so a cloud item never gets
            // setCurPlayQuality from this method.
            return
        }
        // An existing path is discarded if it is empty, missing, or a temp, partial or downloading
        // file. localQuality then stays null, so the direct-play shortcut below cannot fire.
        if (TextUtils.isEmpty(downloadfile) || !FileUtils.isFileExist(downloadfile)
                || FileUtils.isTempFile(downloadfile) || FileUtils.isPartialFile(downloadfile)
                || FileUtils.isDownloadingFile(downloadfile)) {
            downloadfile = ""
            music.filePath = downloadfile
        } else {
            // With a valid file, its recorded downloadQuality decides whether this user may play
            // it. A null quality discards the path.
            localQuality = music.downloadQuality
            if (localQuality != null) {
                when (localQuality) {
                    // ZPLY is always rejected at this stage, even for bound or purchasing users.
                    // Such files can still be found again by the download-list stage below.
                    MusicQuality.ZPLY ->
                        downloadfile = ""
                    MusicQuality.ZPGA501 ->
                        if (hasBind || hasBuy) {

                        } else {
                            downloadfile = ""
                        }
                    MusicQuality.DB ->
                        if (hasBind || hasBuy) {

                        } else {
                            downloadfile = ""
                        }
                    else -> if (isVip) {

                    } else {
                        if (hasBuy) {

                        } else {
                            // For other qualities a non-verified user without purchase keeps the
                            // file only if music.canPlay accepts that quality.
                            downloadfile = if (music.canPlay(localQuality)) {
                                //非会员且未购买时，按歌曲在该音质下是否可播放判断
                                downloadfile
                            } else {
                                ""
                            }
                        }
                    }
                }
                Logger.info(logTag(), "playProcess -> checkLocalFile ->   来自乐听其他端的下载文件 localQuality:" + localQuality + ",path:" + downloadfile)
            } else {
                downloadfile = ""
            }
        }
        // Shortcut: a validated existing file with a known quality is played as is. This path does
        // not call setCurPlayQuality or the final syncCheckHasLocalFile.
        if (localQuality != null && !TextUtils.isEmpty(downloadfile) && FileUtils.isFileExist(downloadfile)) {
            music.filePath = downloadfile
            Logger.info(logTag(), "playProcess -> checkLocalFile ->  直接播放 来自己本地的查找  rid>0")
            return
        }

        // Second source: the finished-download list. It is only searched for rids above 0 and may
        // overwrite downloadfile.
        if (music.musicRid > 0) {
            val downList = PlayerManager.getMusicListManager().getMusicList("download.finish")
            if (downList != null && !downList.isEmpty()) {
                try {
                    val index = downList.indexOf(music)
                    if (index < 0) {
                        Logger.info(logTag(), "playProcess -> checkLocalFile ->  不在下载列表")
                    } else {
                        val oDownData = downList[index]
                        // Here quality comes from the bitrate DownloadCache records for the rid,
                        // not from music.downloadQuality. An unknown bitrate gives null and skips
                        // the entry.
                        val downloadbitrate = DownloadCache.getDownloadBitrate(music.musicRid)
                        val downloadquality = QualityFactory.getMusicQuality(downloadbitrate)
                        if (FileUtils.isFileExist(oDownData.filePath) && downloadquality != null) {
                            when (downloadquality) {
                                // ZPGA501 and ZPLY need binding, purchase or limited-free status;
                                // unlike the first stage, limited-free counts here.
                                MusicQuality.ZPGA501, MusicQuality.ZPLY ->
                                    if (hasBind || hasBuy || isLimitFree) {
                                        downloadfile = oDownData.filePath
                                        Logger.info(logTag(), "playProcess -> checkLocalFile ->  有权限 至臻下载路径 rid:" + music.musicRid + ",name" + music.name + ",downloadFile" + downloadfile)
                                    } else {
                                        //无权限不赋值
                                        Logger.info(logTag(), "playProcess -> checkLocalFile -> 无权限 至臻下载路径 不赋值")
                                    }
                                MusicQuality.DB ->
                                    if (hasBind || hasBuy || isLimitFree) {
                                        downloadfile = oDownData.filePath
                                        Logger.info(logTag(), "playProcess -> checkLocalFile ->  有权限 杜比下载路径 rid:" + music.musicRid + ",name" + music.name + ",downloadFile" + downloadfile)
                                    } else {
                                        //无权限不赋值
                                        Logger.info(logTag(), "playProcess -> checkLocalFile ->  无权限 杜比下载路径 不赋值")
                                    }
                                else ->
                                    if (isVip || hasBuy || music.canPlay(downloadquality) || isLimitFree) {
                                        downloadfile = oDownData.filePath
                                        Logger.info(logTag(), "playProcess -> checkLocalFile ->  存在下载路径 rid:" + music.musicRid + ",name" + music.name
                                                + ",downloadFile" + downloadfile)
                                    } else {
                                        // Without entitlement, a file is kept only during free
                                        // time and only if its quality's ordinal is at or below
                                        // HIGHQUALITY. Any quality declared after HIGHQUALITY in
                                        // MusicQuality is refused.
                                        if (!hasfreetime || downloadquality.ordinal > MusicQuality.HIGHQUALITY.ordinal) {
                                            //没有免费时长或音质高于高品，不赋值
                                            Logger.info(logTag(), "playProcess -> checkLocalFile ->  无权限 存在下载路径  downloadbitrate: " + downloadbitrate + " downloadquality"
                                                    + downloadquality + " downloadFile: " + downloadfile)
                                        } else {
                                            downloadfile = oDownData.filePath
                                            Logger.info(logTag(), "playProcess -> checkLocalFile ->  无权限 有免费时长 存在下载路径  downloadbitrate: " + downloadbitrate + " downloadquality"
                                                    + downloadquality + " downloadFile: " + downloadfile)
                                        }
                                    }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in this lookup is logged and swallowed, leaving downloadfile
                    // as the earlier stages left it.
                    Logger.error(logTag(), " m:checkLocalFile " + e.message)
                }

            } else {
                Logger.info(logTag(), "playProcess -> checkLocalFile ->  下载列表为空")
            }
        }
        // Third source: play cache entries for rid and sourceId, scanned in list order. Most
        // accepting branches break, so the first accepted entry usually wins.
        var playfile = ""
        if (music.musicRid > 0) {
            val cailist = DownloadCache.getCacheList(music.musicRid, music.sourceId)
            if (cailist.size > 0) {
                val caiSize = cailist.size
                for (k in 0 until caiSize) {
                    val cache = cailist[k]
                    // Temp files are preview caches and are only used by users with no
                    // verification, no limited-free status and no free time. Everyone else skips
                    // them.
                    if (FileUtils.isTempFile(cache.filePath)) {
                        if (!isVip && !isLimitFree && !hasfreetime) {
                            // A preview entry with both linkRetry and failCount at 0 ends the scan
                            // without a file. Otherwise its counters are copied onto music so
                            // playback can resume from them.
                            if (cache.linkRetry == 0 && cache.failCount == 0) {
                                //两者都为0时该试听缓存无效，删除
                                DownloadCache.deleteCache(music.filePath)
                                Logger.info(logTag(), "playProcess -> checkLocalFile -> 非vip 试听起止时间不正确")
                                break
                            } else {
                                playfile = cache.filePath
                                music.linkRetry = cache.linkRetry
                                music.failCount = cache.failCount
                                Logger.info(logTag(), "playProcess -> checkLocalFile -> 非vip 试听 缓存file:" + playfile)
                                break
                            }
                        } else {
                            Logger.info(logTag(), "playProcess -> checkLocalFile -> vip 试听 不赋值")
                        }

                    } else {
                        // Non-temp entries get their quality from the file's own bitrate. ZPLY and
                        // ZPGA501 share one rule, and DB has the same rule separately.
                        val playCachebitrate = DownloadCache.getFileBitrate(cache.filePath)
                        val playCachequality = QualityFactory.getMusicQuality(playCachebitrate)
                        if (playCachequality != null && (playCachequality === MusicQuality.ZPLY || playCachequality === MusicQuality.ZPGA501)) {
                            if (hasBind || hasBuy || isLimitFree) {
                                playfile = cache.filePath
                                Logger.info(logTag(), "playProcess -> checkLocalFile ->    超会 至臻音质 缓存" + playfile)
                                break
                            } else {
                                //没有赋值
                                Logger.info(logTag(), "playProcess -> checkLocalFile ->   非超会 至臻音质 缓存 不赋值")
                            }
                        } else if (playCachequality != null && playCachequality === MusicQuality.DB) {
                            if (hasBind || hasBuy || isLimitFree) {
                                playfile = cache.filePath
                                Logger.info(logTag(), "playProcess -> checkLocalFile ->    超会/车载 杜比音质 缓存" + playfile)
                                break
                            } else {
                                //没有赋值
                                Logger.info(logTag(), "playProcess -> checkLocalFile ->   非超会/车载 至臻音质 缓存 不赋值")
                            }
                        } else {
                            if ((isVip || hasBuy || isLimitFree) && playCachequality != null) {
                                playfile = cache.filePath
                                Logger.info(logTag(), "playProcess -> checkLocalFile -> 会员 非至臻音质 缓存" + playfile)
                                break
                            } else {
                                // This branch does not break, so later entries keep being scanned;
                                // a later accepted entry can replace this file, and a later
                                // low-bitrate entry clears it.
                                if (playCachequality != null && music.canPlay(playCachequality)) {
                                    playfile = cache.filePath
                                    Logger.info(logTag(), "playProcess -> checkLocalFile ->  非vip 非试听缓存免费" + playfile)
                                } else {
                                    if (hasfreetime && playCachequality != null
                                            && playCachequality.ordinal <= MusicQuality.HIGHQUALITY.ordinal) {
                                        //享受免费时长期间可以直接使用不高于高品的音质
                                        Logger.info(logTag(), "playProcess -> checkLocalFile ->  有免费时长 并且音质低于超品")
                                        playfile = cache.filePath
                                        break
                                    } else {
                                        Logger.info(logTag(), "playProcess -> checkLocalFile ->  非vip 非试听缓存付费 不赋值")
                                    }
                                }

                            }
                        }
                        Logger.info(logTag(), "playProcess -> checkLocalFile ->   会员 playCachebitrate " + playCachebitrate)
                        // Reached only when the entry did not break out. A bitrate below 24
                        // deletes that cache file and clears playfile, even if an earlier entry
                        // had set it.
                        if (playCachebitrate < 24) {
                            //如果缓存码率小于24，则删除文件
                            FileUtils.delete(cache.filePath)
                            Logger.info(logTag(), "playProcess -> checkLocalFile -> 小于24的码率文件删除")
                            playfile = ""
                        }
                    }
                }
            } else {
                playfile = ""
            }

            // The cache candidate survives only if the file exists and does not end in ".dat";
            // otherwise it is cleared.
            if (FileUtils.isFileExist(playfile) && !playfile.endsWith(".dat")) {
                Logger.info(logTag(), "playProcess -> checkLocalFile ->  after 查找播放缓存 name:" + music.name + ",rid:" + music.musicRid + "，filepath:" + playfile + "}")
            } else {
                playfile = ""
            }
        }

        // Bitrates are re-read here for the final comparison, and for an empty playfile the cache
        // bitrate comes from getFileBitrate("").
        val downloadbitrate = DownloadCache.getDownloadBitrate(music.musicRid)
        val playCachebitrate = DownloadCache.getFileBitrate(playfile)
        val downloadquality = QualityFactory.getMusicQuality(downloadbitrate)



        val playCachequality = QualityFactory.getMusicQuality(playCachebitrate)
        Logger.info(logTag(), "playProcess -> checkLocalFile -> downloadquality :" + downloadquality + " playCachequality:" + playCachequality)
        // Final choice when both candidates exist. A temp (preview) cache wins outright and is
        // marked HIGHQUALITY.
        if (!TextUtils.isEmpty(playfile) && !TextUtils.isEmpty(downloadfile)) {
            if (FileUtils.isTempFile(playfile)) {
                music.filePath = playfile
                music.setCurPlayQuality(MusicQuality.HIGHQUALITY, "CheckPathLocalFirst")
            } else {
                // Accompaniment playback uses only a BCMS cache. If the cache is not BCMS,
                // filePath keeps whatever it held before this step, possibly the stage-one path.
                if (isAc) {
                    // 伴唱只播放伴唱
                    if (playCachequality === MusicQuality.BCMS) {
                        music.filePath = playfile
                    } else {
                        //非伴唱缓存 播放伴唱不可用
                        Logger.info(logTag(), "playProcess -> checkLocalFile - 非伴唱缓存 播放伴唱不可用")
                    }
                } else {
                    // Strictly higher download bitrate wins: for example, download 320 against
                    // cache 128 picks the download at its bitrate-derived quality. With equal
                    // bitrates the cache is used.
                    if (downloadbitrate > playCachebitrate) {
                        music.filePath = downloadfile
                        music.setCurPlayQuality(downloadquality, "CheckPathLocalFirst")
                    } else {

                        // A BCMS cache is never used for normal playback, and in that case the
                        // download is not taken as a fallback either.
                        if (playCachequality !== MusicQuality.BCMS) {
                            // 下载码率不高于缓存码率
                            music.filePath = playfile
                            music.setCurPlayQuality(playCachequality, "CheckPathLocalFirst")
                        } else {
                            Logger.info(logTag(), "playProcess -> checkLocalFile - 伴唱缓存，播放非伴唱不可用")
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(playfile)) {
            // Only a cache candidate: the same BCMS rule applies in both directions, and the
            // cache's own quality is recorded.
            if (isAc) {
                // 伴唱只播放伴唱
                if (playCachequality === MusicQuality.BCMS) {
                    music.filePath = playfile
                } else {
                    //非伴唱缓存 播放伴唱不可用
                    Logger.info(logTag(), "playProcess -> checkLocalFile - 非伴唱缓存 播放伴唱不可用")
                }
            } else {
                if (playCachequality !== MusicQuality.BCMS) {
                    music.filePath = playfile
                    music.setCurPlayQuality(playCachequality, "CheckPathLocalFirst")
                } else {
                    Logger.info(logTag(), "playProcess -> checkLocalFile - 伴唱缓存，播放非伴唱不可用")
                }

            }
        } else if (!TextUtils.isEmpty(downloadfile)) {
            // Only a download candidate: it is used for normal playback, and accompaniment
            // playback ignores it.
            if (!isAc) {
                music.filePath = downloadfile
                music.setCurPlayQuality(downloadquality, "CheckPathLocalFirst")
            } else {
                Logger.info(logTag(), "playProcess -> checkLocalFile - 下载资源 播放伴唱不可用")
            }
        }

        // This final check runs for every non-cloud path except the shortcut above. Its result is
        // only used for logging.
        val exists = MainService.getDownloadProxy().syncCheckHasLocalFile(music, MusicQuality.AUTO)
        if (exists) {
            Logger.info(logTag(), "playProcess -> checkLocalFile -> syncCheckHasLocalFile exists:" + exists + ",quality:" + music + ".downQuality")

        }


    }

    /**
     * Identifier of this strategy among the LocalCheckStrategy implementations.
     */
    override fun getName(): String {
        return "CheckLocalLocalFirst"
    }
}
