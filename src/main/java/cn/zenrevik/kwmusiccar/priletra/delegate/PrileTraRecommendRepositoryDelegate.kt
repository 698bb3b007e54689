/*
 * Forwards chapter lists from ViewModels to a callback: each fetch method takes a ViewModel from
 * the caller's store, collects its chapter flow on the main thread and passes on each response
 * with non-null data. The two fetch kinds keep separate jobs, so a repeat call replaces only its
 * own collector.
 */
package cn.zenrevik.kwmusiccar.priletra.delegate

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import callback.ChapterListener
import cn.zenrevik.kwmusiccar.priletra.recent.RecentChapterInBookViewModel
import cn.zenrevik.kwmusiccar.priletra.recent.PrileTraRecentChapterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import recentchapter.ChapterResponse

class PrileTraRecommendRepositoryDelegate {
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other or the scope, and
     * Main.immediate starts work without re-dispatching when already on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var recentChapterJob: Job? = null
    private var recentChapterByBookJob: Job? = null

    fun fetchRecentChapter(viewModelStore: ViewModelStore, listener: ChapterListener) {
        // Cancelling first leaves at most one recent-chapter collector, so repeat calls don't
        // deliver duplicate responses.
        recentChapterJob?.cancel()
        recentChapterJob = scope.launch {
            ViewModelProvider(
                viewModelStore,
                PrileTraRecentChapterViewModel.factory(),
            )[PrileTraRecentChapterViewModel::class.java]
                .chapterFlow
                .collectLatest { response: ChapterResponse ->
                    if (response.data != null) {
                        listener.onChapters(response)
                    }
                }
        }
    }

    fun fetchRecentChapterByBookId(
        bookId: Long,
        viewModelStore: ViewModelStore,
        listener: ChapterListener,
    ) {
        recentChapterByBookJob?.cancel()
        recentChapterByBookJob = scope.launch {
            // The provider reuses a RecentChapterInBookViewModel already held in the store, and
            // then this factory and bookId are not used.
            ViewModelProvider(
                viewModelStore,
                RecentChapterInBookViewModel.createFactory(bookId),
            )[RecentChapterInBookViewModel::class.java]
                .chapterFlow
                .collectLatest { response: ChapterResponse ->
                    if (response.data != null) {
                        listener.onChapters(response)
                    }
                }
        }
    }
}
