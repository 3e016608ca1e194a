/*
 * Supplies paged movie and TV lists for a grid screen, switching each list between the popular
 * feed and a genre discovery feed whenever the selected genre changes. The screen writes the
 * selected genre and its scroll positions here, and reads genre lists that load once at creation
 * and stay empty if loading fails.
 */
package norrarix.ott.presentation.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import app.core.MovieRepository
import app.core.TvRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

@HiltViewModel
class TvGridViewModel @Inject constructor(
    internal val movieRepository: MovieRepository,
    private val tvRepository: TvRepository
) : ViewModel() {

    val popularMovies = movieRepository.getPopularMovies(0).cachedIn(viewModelScope)
    val popularTv = tvRepository.getPopularTv(0).cachedIn(viewModelScope)

    // Multi-level scroll memory
    var lastMovieIndex: Int? = null
    /**
     * Plain fields with no observers: the screen writes them when leaving and reads them on
     * return, and they last as long as this ViewModel.
     */
    var lastMovieScrollIndex: Int = 0
    var lastMovieScrollOffset: Int = 0

    var lastTvIndex: Int? = null
    var lastTvScrollIndex: Int = 0
    var lastTvScrollOffset: Int = 0

    // Genre filtering state
    val selectedMovieGenre = MutableStateFlow<Int?>(null)
    val selectedTvGenre = MutableStateFlow<Int?>(null)
    val movieGenres = MutableStateFlow<List<norrarix.ott.domain.model.Genre>>(emptyList())
    val tvGenres = MutableStateFlow<List<norrarix.ott.domain.model.Genre>>(emptyList())

    /**
     * Each new genre id cancels the previous paging flow, and null falls back to the popular feed;
     * for example, setting 5 and then null switches from the genre feed back to popular. cachedIn
     * comes after the switch, so it caches only the current feed.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val discoveredMovies = selectedMovieGenre
        .flatMapLatest { genreId ->
            if (genreId == null) movieRepository.getPopularMovies(0)
            else movieRepository.discoverMoviesByGenre(genreId)
        }
        .cachedIn(viewModelScope)

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val discoveredTv = selectedTvGenre
        .flatMapLatest { genreId ->
            if (genreId == null) tvRepository.getPopularTv(0)
            else tvRepository.discoverTvByGenre(genreId)
        }
        .cachedIn(viewModelScope)

    init {
        // The two genre requests run in separate coroutines, so one failing leaves the other list
        // intact; a failure is logged and that list stays empty.
        viewModelScope.launch {
            try {
                val genres = movieRepository.getGenres()
                movieGenres.value = genres
            } catch (e: Exception) {
                android.util.Log.e("TvGridViewModel", "Failed to load movie genres", e)
            }
        }
        viewModelScope.launch {
            try {
                val genres = tvRepository.getGenres()
                tvGenres.value = genres
            } catch (e: Exception) {
                android.util.Log.e("TvGridViewModel", "Failed to load TV genres", e)
            }
        }
    }
}
