/*
 * Holds the search screen's query text and turns it into two paged result streams, one for movies
 * and one for TV shows, plus a stored list of past queries. Each keystroke reaches one shared
 * state flow through updateQuery. Each result stream then waits for 400 ms without a new value,
 * trims the text and switches to a fresh repository search, dropping the previous one. History
 * reads and writes all go through the history data store, launched on the view model scope.
 */
package norrarix.ott.presentation.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import app.core.MovieRepository
import app.core.TvRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import norrarix.ott.data.datastore.SearchHistoryDataStore

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    private val tvRepository: TvRepository,
    internal val searchHistoryDataStore: SearchHistoryDataStore
) : ViewModel() {

    /**
     * Starts empty. Both result pipelines read this same flow, so one write drives the movie
     * search and the TV search alike.
     */
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /**
     * Sharing stops 5000 ms after the last collector leaves, so a brief gap such as a screen
     * rotation does not restart the store read. Collectors see an empty list until the store
     * emits.
     */
    val searchHistory: StateFlow<List<String>> = searchHistoryDataStore.getHistory()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // Launched once when the view model is created; nothing waits for it before history is
        // read.
        viewModelScope.launch {
            searchHistoryDataStore.seedFromWatchHistory()
        }
    }

    /**
     * Example: typing "batman " quickly sends one search, for "batman", after the 400 ms pause.
     * flatMapLatest cancels a search still running when a newer query arrives, and cachedIn keeps
     * loaded pages while the view model lives.
     */
    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    val searchResults = _query
        .debounce(400)
        .map { it.trim() }
        .flatMapLatest { query ->
            movieRepository.searchMovies(query)
        }
        .cachedIn(viewModelScope)

    /**
     * Debounces separately from the movie pipeline, so the two searches run as independent
     * requests.
     */
    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    val tvSearchResults = _query
        .debounce(400)
        .map { it.trim() }
        .flatMapLatest { query ->
            tvRepository.searchTv(query)
        }
        .cachedIn(viewModelScope)

    fun updateQuery(newQuery: String) {
        _query.value = newQuery
    }

    fun clearQuery() {
        _query.value = ""
    }

    fun addToHistory(q: String) {
        // Blank or whitespace-only text is never stored. Other text is stored as given, without
        // trimming.
        if (q.isBlank()) return
        viewModelScope.launch {
            searchHistoryDataStore.addQuery(q)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            searchHistoryDataStore.clearHistory()
        }
    }

    /**
     * Unlike addToHistory, this does not check for blank text.
     */
    fun removeFromHistory(q: String) {
        viewModelScope.launch {
            searchHistoryDataStore.removeQuery(q)
        }
    }
}
