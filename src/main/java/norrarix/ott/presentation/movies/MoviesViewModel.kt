/*
 * Exposes paged movie rows for the movies screen, plus a discover list filtered by genre. The fixed
 * rows are requested once and cached in the view model scope; the discover list is rebuilt when the
 * screen picks another genre or sort. Genres for the chips are loaded once on creation.
 */
package norrarix.ott.presentation.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.Movie

import app.core.MovieRepository

@HiltViewModel
class MoviesViewModel @Inject constructor(
    private val movieRepository: MovieRepository
) : ViewModel() {

    private val _selectedGenre = MutableStateFlow<Int?>(null)
    val selectedGenre: StateFlow<Int?> = _selectedGenre.asStateFlow()
    private val _sortBy = MutableStateFlow("popularity.desc")
    val genres: MutableStateFlow<List<Genre>> = MutableStateFlow(emptyList())

    val trendingMovies: Flow<PagingData<Movie>> =
        movieRepository.getTrendingMovies("week", 0).cachedIn(viewModelScope)
    val popularMovies: Flow<PagingData<Movie>> =
        movieRepository.getPopularMovies(0).cachedIn(viewModelScope)
    val topRatedMovies: Flow<PagingData<Movie>> =
        movieRepository.getTopRatedMovies(0).cachedIn(viewModelScope)
    val nowPlayingMovies: Flow<PagingData<Movie>> =
        movieRepository.getNowPlayingMovies(0).cachedIn(viewModelScope)
    val upcomingMovies: Flow<PagingData<Movie>> =
        movieRepository.getUpcomingMovies().cachedIn(viewModelScope)

    /** The discover list for the chosen genre and sort; a new choice drops the previous stream. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val movies: Flow<PagingData<Movie>> =
        combine(_selectedGenre, _sortBy) { genreId, sort -> genreId to sort }
            .flatMapLatest { (genreId, sort) ->
                movieRepository.discoverMovies(sortBy = sort, genreId = genreId)
            }
            .cachedIn(viewModelScope)

    init {
        viewModelScope.launch {
            // A failed request leaves the chips empty.
            movieRepository.getMovieGenres().onSuccess { genres.value = it }
        }
    }

    fun setSortBy(sort: String) {
        _sortBy.value = sort
    }

    /** null shows every genre. */
    fun selectGenre(genreId: Int?) {
        _selectedGenre.value = genreId
    }
}
