/*
 * Exposes paged TV show rows for a browse screen, plus a discover list that can be filtered. The
 * four fixed rows are requested once when the view model is built. They are cached in the view
 * model scope, so collectors share one paging stream that survives configuration changes. The
 * discover list is rebuilt from the selected genre and sort key, which the screen changes through
 * two setters. Genres for the filter are loaded once on creation.
 */
package norrarix.ott.presentation.tvshows

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.TvShow

import app.core.TvRepository

@HiltViewModel
class TvShowsViewModel @Inject constructor(
    internal val tvRepository: TvRepository
) : ViewModel() {

    private val _selectedGenre = MutableStateFlow<Int?>(null)
    private val _sortBy = MutableStateFlow("popularity.desc")
    val genres: MutableStateFlow<List<Genre>> = MutableStateFlow(emptyList())

    val popularTv: Flow<PagingData<TvShow>> =
        tvRepository.getPopularTv(0).cachedIn(viewModelScope)
    val topRatedTv: Flow<PagingData<TvShow>> =
        tvRepository.getTopRatedTv(0).cachedIn(viewModelScope)
    val airingToday: Flow<PagingData<TvShow>> =
        tvRepository.getAiringTodayTv().cachedIn(viewModelScope)
    val onTheAir: Flow<PagingData<TvShow>> =
        tvRepository.getOnTheAirTv().cachedIn(viewModelScope)

    /**
     * combine emits the current pair whenever either filter changes, and flatMapLatest drops the
     * previous discover stream. Changing the sort while a genre is chosen therefore keeps both
     * filters.
     */
    val tvShows: Flow<PagingData<TvShow>> =
        combine(_selectedGenre, _sortBy) { genreId, sort ->
            Pair(genreId, sort)
        }.flatMapLatest { params ->
            tvRepository.discoverTv(
                genreId = params.first,
                sortBy = params.second
            )
        }.cachedIn(viewModelScope)

    init {
        viewModelScope.launch {
            // Only success is handled, so if the request fails, genres stays an empty list.
            tvRepository.getTvGenres().onSuccess { genres.value = it }
        }
    }

    fun setSortBy(sort: String) {
        _sortBy.value = sort
    }

    fun selectGenre(genreId: Int?) {
        _selectedGenre.value = genreId
    }

    /** Sets the sort and the genre (none for null) of the discover list together. */
    fun updateTv(sortBy: String, genreId: Int? = null) {
        _sortBy.value = sortBy
        _selectedGenre.value = genreId
    }
}
