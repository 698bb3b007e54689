/*
 * Holds a formatted total size of downloaded songs and audiobooks as LiveData and refreshes it
 * whenever download lists or tasks change. The totals are computed on a background coroutine and
 * posted back. `attachMsgs` registers both listeners and does an initial refresh, and `detachMsgs`
 * must be called to unregister the same instances.
 */
package cn.zenrevik.kwmusiccar.viewmodel

import logging.Logger
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.message.MessageBus
import app.message.MessageType
import app.player.event.EmptyPlaylistListener
import cn.zenrevik.base.bean.Music
import cn.zenrevik.bean.ChapterBean
import cn.zenrevik.mod.cache.CacheInfo
import listener.DownloadEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import event.EventBus
import event.EventKeys
import space.LimitSpaceUtils
import task.DownloadTask

class DownloadCacheMgrViewMode : ViewModel() {
    /**
     * Written only through `postValue`, because `updateCaches` runs off the main thread.
     */
    private val cacheSize = MutableLiveData<String>()

    fun attachMsgs() {
        EventBus.getInstance().attachMessage(EventKeys.LIST, downloadListener)
        MessageBus.getInstance().attach(MessageType.UPDATE, taskListener)
        updateCaches()
        Logger.info(TAG, "attachMsgs")
    }

    fun detachMsgs() {
        EventBus.getInstance().detachMessage(EventKeys.LIST, downloadListener)
        MessageBus.getInstance().detach(MessageType.UPDATE, taskListener)
        Logger.info(TAG, "detachMsgs")
    }

    /**
     * Adds the song folder cache size to the audiobook file cache size. A total of zero or below
     * is shown as the formatted form of 0.
     */
    fun updateCaches() {
        viewModelScope.launch(Dispatchers.IO) {
            // Scanning the caches can block, so it runs on the IO dispatcher inside
            // `viewModelScope`, which cancels it when the ViewModel is cleared.
            val music = CacheInfo("已下载歌曲").addFolderIds(ALBUM_CACHE_ID)
            val book = CacheInfo("已下载听书").addFileIds(BOOK_CACHE_ID)
            val totalSize = music.size + book.size
            cacheSize.postValue(LimitSpaceUtils.formatLimit(if (totalSize > 0) totalSize else 0L))
        }
    }

    private val downloadListener = object : EmptyPlaylistListener() {
        override fun onListDiff(
            listName: String,
            newList: MutableList<Music>,
            oldList: MutableList<Music>
        ) {
            // Only the finished and unfinished download lists affect cache size; changes to any
            // other list are ignored.
            if ("download.finish" == listName || "download.unfinish" == listName) {
                updateCaches()
                Logger.info(TAG, "listName:$listName  update cache")
            }
        }
    }

    /**
     * Removals and finished tasks change what is on disk, so they trigger a refresh. Chapter and
     * task state changes alone do not.
     */
    private val taskListener: DownloadEventListener = object : DownloadEventListener {
        override fun onChapterStateChanged(chapter: ChapterBean?, code: Int, message: String?) {

        }

        override fun onTaskRemoved(task: DownloadTask?) {
            updateCaches()
        }

        override fun onTaskFinished(task: DownloadTask?) {
            updateCaches()
        }

        override fun onTaskStateChanged(task: DownloadTask?) {

        }

        override fun onTasksRemoved(tasks: MutableList<DownloadTask>?) {
            updateCaches()
        }

    }

    companion object {
        private const val TAG = "DownloadCacheMgrVM"

        private const val ALBUM_CACHE_ID = 2

        private const val BOOK_CACHE_ID = 19
    }

    /**
     * Returns the mutable holder itself, so observers and any callers that write to it share one
     * instance.
     */
    fun getCacheSize(): MutableLiveData<String> {
        return cacheSize
    }
}
