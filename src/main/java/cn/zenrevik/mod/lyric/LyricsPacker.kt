/*
 * Packs a lyric line set and its download status into a Bundle holding one string under
 * "AUDIO_LYRIC". The string is JSON with the per-line array under "AUDIO_LYRIC" and a numeric
 * resultCode. buildLyricsArray produces lines only on SUCCESS, and toErrorCode maps the status to
 * 20000–20003.
 */
package cn.zenrevik.mod.lyric

import logging.Logger
import account.PlayerManager
import android.os.Bundle
import wd.JsonArray
import wd.JsonObject

object LyricsPacker {

    fun packToBundle(line: LyricLine?,
        downloadStatus: LyricsDefine.DownloadStatus?): Bundle {

        val info = buildLyricsArray(line, downloadStatus)
        val code = toErrorCode(downloadStatus)
        val root = JsonObject().apply {
            put("AUDIO_LYRIC", info)
            put("resultCode", code)
        }
        Logger.info("LyricsHelper", "[packToBundle] lyrics $root")

        return Bundle().apply {
            putString("AUDIO_LYRIC", root.toString())
        }
    }

    private fun buildLyricsArray(
        line: LyricLine?,
        downloadStatus: LyricsDefine.DownloadStatus?): JsonArray {

        if (downloadStatus == LyricsDefine.DownloadStatus.SUCCESS) {
            return buildLyricLines(line)
        }

        return JsonArray()
    }

    private fun buildLyricLines(line: LyricLine?): JsonArray {
        val array = JsonArray()
        // If texts or times are missing, or their lengths differ, the array is empty while
        // resultCode stays 20000.
        val texts = line?.texts ?: return array
        val times = line.times ?: return array

        if (texts.size != times.size) return array

        for (i in texts.indices) {
            val startTime = times[i]
            // Each line lasts until the next line starts; for starts 0, 3000 and 7000, the first
            // two lines get 3000 and 4000.
            val duration = if (i < texts.size - 1) {
                times[i + 1] - startTime
            } else {
                // 最后一行持续到歌曲结束
                var totalDuration = PlayerManager.getPlayer().duration
                // When the player reports 0, the current music's duration is scaled by 1000. For
                // example, 200 gives 200000, so a last line starting at 190000 lasts 10000.
                if (totalDuration == 0) {
                    totalDuration = (PlayerManager.getPlayer().getCurrentMusic()?.duration ?: 0) * 1000
                }
                totalDuration - startTime
            }

                val lineObj = JsonObject().apply {
                    put("startTime", startTime)
                    put("time", duration)
                    put("text", texts[i])
                }
                array.add(lineObj)
        }

        return array
    }

    private fun toErrorCode(status: LyricsDefine.DownloadStatus?): Int {
        return when (status) {
            LyricsDefine.DownloadStatus.SUCCESS -> 20000
            LyricsDefine.DownloadStatus.BEGIN -> 20001
            LyricsDefine.DownloadStatus.NONE -> 20002
            LyricsDefine.DownloadStatus.FAILED -> 20003
            else -> 20003
        }
    }
}
