/*
 * Exposes the user's favorites filtered by type and search text. combine reruns
 * FavoritesFilterLambda whenever the DAO list, the filter or the query changes, and stateIn keeps
 * that upstream running for 5 seconds after the last collector leaves, starting from an empty
 * list. removeFavorite only deletes by id and changes neither state flow, so any update to the
 * list has to come from the DAO flow.
 */
package norrarix.ott.presentation.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.FavoritesFilterLambda
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.data.local.entity.FavoriteEntity

@HiltViewModel
class FavoritesViewModel @Inject constructor(
    private val favoriteRepository: FavoriteDao,
) : ViewModel() {

    /** "ALL" shows every type; otherwise only favorites whose mediaType equals it. */
    private val _filter = MutableStateFlow("ALL")
    val filter: StateFlow<String> = _filter.asStateFlow()

    private val _search = MutableStateFlow("")
    val search: StateFlow<String> = _search.asStateFlow()

    /** Newest first; the search is a case-insensitive match inside the title. */
    val favorites: StateFlow<List<FavoriteEntity>> =
        combine(favoriteRepository.getAllFavorites(), _filter, _search) { list, type, query ->
            FavoritesFilterLambda().filterFavorites(list, type, query)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Setting the same value again emits nothing, since a StateFlow skips equal values.
     */
    fun setFilter(value: String) {
        _filter.value = value
    }

    fun setSearch(query: String) {
        _search.value = query
    }

    fun removeFavorite(favorite: FavoriteEntity) {
        viewModelScope.launch { favoriteRepository.removeFavorite(favorite.id) }
    }
}
