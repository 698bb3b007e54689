/*
 * Holds the list of recent chapters for one screen and exposes it as a StateFlow.
 * loadRecentChapterList resets the state to code 1 with no list, then queries recent entries from
 * the config service on the IO dispatcher. It keeps only entries whose categoryId is 1 and
 * publishes code 2 with that filtered list.
 */
package cn.zenrevik.kwmusiccar.priletra.recent

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import b6.ChapterListState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import app.services.Services

class PrileTraRecentListViewModel : ViewModel() {
    private val mutableState = MutableStateFlow(ChapterListState(1, null))

    /**
     * Shared lazily in viewModelScope and seeded with the current value, so readers see the
     * initial state before any collection starts.
     */
    val state: StateFlow<ChapterListState> =
        mutableState.stateIn(viewModelScope, SharingStarted.Lazily, mutableState.value)


    fun loadRecentChapterList() {
        viewModelScope.launch {
            mutableState.update { ChapterListState(1, null) }
            val list = withContext(Dispatchers.IO) {
                Services.getConfig().queryRecentList().filter { it.categoryId == 1 }
            }
            mutableState.update { ChapterListState(2, list) }
        }
    }

    companion object {
        fun getFactory(): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @SuppressLint("un_safe_cast_issue")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return PrileTraRecentListViewModel() as T
                }
            }
        }
    }
}
