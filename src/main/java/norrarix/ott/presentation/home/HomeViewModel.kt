/*
 * Backs the home screen with six paged rows and a movie favorite toggle. The rows are built once
 * when the view model is created and shared across recompositions and configuration changes, so
 * collectors reuse pages already loaded. toggleFavorite runs on viewModelScope and serialises its
 * read-then-write against the favorites DAO with one mutex.
 */
package norrarix.ott.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.core.MovieRepository
import app.core.TvRepository
import app.core.WatchHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.data.local.entity.FavoriteEntity
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow

/** The home screen's rows, each a paged list cached in the view model scope. */
@HiltViewModel
class HomeViewModel @Inject constructor(
    movieRepository: MovieRepository,
    tvRepository: TvRepository,
    historyRepository: WatchHistoryRepository,
    private val favoriteRepository: FavoriteDao
) : ViewModel() {

    /**
     * cachedIn multicasts the pages for the view model's lifetime; calling the repository again
     * would start a separate pager with its own loads.
     */
    val popularMovies: Flow<PagingData<Movie>> = movieRepository.getPopularMovies(0).cachedIn(viewModelScope)
    val topRatedMovies: Flow<PagingData<Movie>> = movieRepository.getTopRatedMovies(0).cachedIn(viewModelScope)
    val popularTv: Flow<PagingData<TvShow>> = tvRepository.getPopularTv(0).cachedIn(viewModelScope)
    val topRatedTv: Flow<PagingData<TvShow>> = tvRepository.getTopRatedTv(0).cachedIn(viewModelScope)
    val turkishDrama: Flow<PagingData<TvShow>> = tvRepository.getTurkishDrama(0).cachedIn(viewModelScope)
    val koreanDrama: Flow<PagingData<TvShow>> = tvRepository.getKoreanDrama(0).cachedIn(viewModelScope)

    /**
     * One lock per view model, so toggles on different movies also wait for each other.
     */
    private val favoriteMutex = Mutex()

    /** Adds the movie to favorites, or removes it when it is one already. */
    fun toggleFavorite(movie: Movie) {
        viewModelScope.launch {
            // Toggles run one after another, each reading the state the previous one wrote.
            favoriteMutex.withLock {
                // The same string serves as row id and as tmdbId, so the lookup, the removal and
                // the insert all use one key.
                val id = movie.id.toString()
                // first() takes the flag's current value and stops collecting, so the check does
                // not keep observing the favorite.
                if (favoriteRepository.isFavorite(id).first()) {
                    favoriteRepository.removeFavorite(id)
                } else {
                    // Example: a releaseDate of "2021-07-14" stores year "2021"; take(4) keeps a
                    // shorter or empty date whole.
                    favoriteRepository.addFavorite(
                        FavoriteEntity(
                            id = id,
                            title = movie.title,
                            originalName = movie.originalTitle,
                            posterUrl = movie.posterPath,
                            mediaType = "MOVIE",
                            tmdbId = id,
                            releaseDate = movie.releaseDate,
                            year = movie.releaseDate.take(4),
                            backdropUrl = movie.backdropPath,
                            overview = movie.overview,
                            rating = movie.voteAverage.toString()
                        )
                    )
                }
            }
        }
    }
}
