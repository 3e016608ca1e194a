/*
 * Backs a screen that lists one category of movies or TV shows in full, chosen by the "category"
 * and "mediaType" navigation arguments. Both the movie and TV paged flows are built at
 * construction from the same category, and isMovie tells which media type applies. The title is
 * derived from the same two values; an unlisted category is capitalised and suffixed, so "anime"
 * with a TV type gives "Anime TV Shows".
 */
package norrarix.ott.presentation.seeall

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import app.core.MovieRepository
import app.core.TvRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SeeAllViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    movieRepository: MovieRepository,
    tvRepository: TvRepository
) : ViewModel() {

    /**
     * Missing arguments default to "popular" and "movie". Both values are read once and stay fixed
     * for this instance.
     */
    private val category: String = savedStateHandle.get<String>("category") ?: "popular"
    private val mediaType: String = savedStateHandle.get<String>("mediaType") ?: "movie"

    /**
     * Any mediaType other than exactly "movie" counts as TV.
     */
    val isMovie: Boolean = mediaType == "movie"

    /**
     * Categories without a movie branch, such as "airing_today" or "korean_drama", fall back to
     * popular movies. "upcoming" is the one branch called without an argument. cachedIn keeps
     * pages loaded across recollection while the view model lives.
     */
    val movies = when (category) {
        "trending" -> movieRepository.getTrendingMovies("day", 0)
        "popular" -> movieRepository.getPopularMovies(0)
        "top_rated" -> movieRepository.getTopRatedMovies(0)
        "now_playing" -> movieRepository.getNowPlayingMovies(0)
        "upcoming" -> movieRepository.getUpcomingMovies()
        "documentaries" -> movieRepository.getDocumentaries(0)
        else -> movieRepository.getPopularMovies(0)
    }.cachedIn(viewModelScope)

    /**
     * "now_playing", "upcoming" and "documentaries" have no TV branch here, so they fall back to
     * popular TV shows.
     */
    val tvShows = when (category) {
        "trending" -> tvRepository.getTrendingTv("day", 0)
        "popular" -> tvRepository.getPopularTv(0)
        "top_rated" -> tvRepository.getTopRatedTv(0)
        "airing_today" -> tvRepository.getAiringTodayTv()
        "korean_drama" -> tvRepository.getKoreanDrama(0)
        "turkish_drama" -> tvRepository.getTurkishDrama(0)
        else -> tvRepository.getPopularTv(0)
    }.cachedIn(viewModelScope)

    // Genre categories have fixed titles; all others append the media type
    val screenTitle: String = when (category) {
        "trending" -> "Trending ${if (isMovie) "Movies" else "TV Shows"}"
        "popular" -> "Popular ${if (isMovie) "Movies" else "TV Shows"}"
        "top_rated" -> "Top Rated ${if (isMovie) "Movies" else "TV Shows"}"
        "now_playing" -> "Now Playing ${if (isMovie) "Movies" else "TV Shows"}"
        "upcoming" -> "Upcoming ${if (isMovie) "Movies" else "TV Shows"}"
        "documentaries" -> "Documentaries"
        "airing_today" -> "Airing Today ${if (isMovie) "Movies" else "TV Shows"}"
        "korean_drama" -> "Korean Drama"
        "turkish_drama" -> "Turkish Drama"
        else -> "${category.replaceFirstChar { it.uppercaseChar() }} ${if (isMovie) "Movies" else "TV Shows"}"
    }
}
