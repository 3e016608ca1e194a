/*
 * Flips a show's favourite state through the view model's favourite repository, with the show's
 * numeric id as text for both the row id and tmdbId. The current state comes from one read of the
 * view model's isFavorite flow. The repository is asked either to remove that id or to add a
 * FavoriteEntity filled from the show's fields.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock
import norrarix.ott.data.local.entity.FavoriteEntity
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Body of TvDetailViewModel.toggleFavorite: removes [show] from the favorites when it is one,
 * adds it otherwise. The view model's mutex makes quick toggles run one after another.
 */
class ToggleFavoriteTask(
    private val viewModel: TvDetailViewModel,
    private val show: TvDetail,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val favorites = viewModel.favoriteRepository
        val id = show.id.toString()
        viewModel.favoriteMutex.withLock {
            // The flag is read inside the lock, so a second toggle waits until the first one's
            // write has finished before it checks.
            if (viewModel.isFavorite.first()) {
                favorites.removeFavorite(id)
            } else {
                // The year is the first four characters of the air date ("2011-04-17" gives
                // "2011"), and the genre names are joined with ", ".
                favorites.addFavorite(
                    FavoriteEntity(
                        id = id, title = show.name, originalName = show.originalName,
                        posterUrl = show.posterPath, mediaType = "TV", tmdbId = id,
                        releaseDate = show.firstAirDate, year = show.firstAirDate.take(4),
                        genres = show.genres.joinToString { it.name }, backdropUrl = show.backdropPath,
                        overview = show.overview, rating = show.voteAverage.toString()
                    )
                )
            }
        }
    }
}
