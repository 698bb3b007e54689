/*
 * Measures how long a page takes to load, with optional named stages, and sends one PageLoadLog
 * for it. Timing starts at construction or restart(). Each endStage records the time since the
 * previous stage ended, and reportPage sends the total once. The reported flag, both start times
 * and the load count go into a Parcel, so a restored page keeps timing against elapsedRealtime.
 */
package cn.zenrevik.kwmusiccar.ui.base

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import report.PageLoadLog
import cn.zenrevik.kwmusiccar.KwApp
import logging.Logger

class PageLoadReporter() : Parcelable {
    private var reported = false
    private var startTime = SystemClock.elapsedRealtime()
    private var stageStartTime = startTime
    /**
     * Maps stage name to milliseconds; a repeated stage name keeps only its latest cost.
     */
    private val stageCosts = HashMap<String, Long>()
    private var loadCount = 1

    constructor(parcel: Parcel) : this() {
        reported = parcel.readByte() != 0.toByte()
        startTime = parcel.readLong()
        stageStartTime = parcel.readLong()
        loadCount = parcel.readInt()
    }

    fun reportPage(pageName: String, album: Long) {
        if (reported) return
        // Set before the checks below, so a call that returns early still blocks every later
        // report.
        reported = true
        val cost = SystemClock.elapsedRealtime() - startTime
        if (cost < 0) {
            return
        }
        if (!KwApp.isMainActivityShowing()) {
            return
        }
        val builder = PageLoadLog.Builder(pageName)
        builder.setCost(cost)
            .setLoadCount(loadCount)
        // -1 means no resource id is attached to the log.
        if (album != -1L) {
            builder.setResourceId(album)
        }
        for ((key, value) in stageCosts) {
            builder.addStage(key, value)
        }
        PageLoadLog.send(builder)
        Logger.info(TAG, "sendPageLoadLog page: $pageName resourceId: $album cost: $cost")
    }

    fun restart() {
        startTime = SystemClock.elapsedRealtime()
        stageStartTime = startTime
        stageCosts.clear()
        ++loadCount
        Logger.info(TAG, "restart $loadCount")
    }

    fun endStage(stageName: String) {
        if (reported) return
        // Example: with a start at 1000, endStage("a") at 1300 records 300 and moves the mark to
        // 1300, endStage("b") at 1750 records 450, and reportPage at 2000 sends 1000.
        val cost = SystemClock.elapsedRealtime() - stageStartTime
        stageStartTime = SystemClock.elapsedRealtime()
        stageCosts[stageName] = cost
        Logger.info(TAG, "stageEnd: $stageName cost: $cost")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (reported) 1 else 0)
        dest.writeLong(startTime)
        dest.writeLong(stageStartTime)
        dest.writeInt(loadCount)
    }

    companion object {
        private const val TAG = "PageLoadReporter"

        @JvmField
        val CREATOR: Parcelable.Creator<PageLoadReporter> = object : Parcelable.Creator<PageLoadReporter> {
            override fun createFromParcel(parcel: Parcel): PageLoadReporter {
                return PageLoadReporter(parcel)
            }

            override fun newArray(size: Int): Array<PageLoadReporter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
