/*
 * Packs one provider request for a single episode as a suspend function of a CoroutineScope.
 * Invoking it passes the stored id, season, episode, provider, title, year and view model to
 * fetchTvStream on the given scope; the completion argument is not kept.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.details.TvDetailViewModel

/** Body of one TvDetailViewModel.warmUpTvProviders fetch: asks [provider] for the episode once. */
class TvStreamFetch(
    private val tmdbId: Int,
    private val season: Int,
    private val episode: Int,
    private val provider: String,
    private val title: String,
    private val year: String?,
    completion: Continuation<*>?,
    private val viewModel: TvDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.fetchTvStream(tmdbId, season, episode, provider, title, year, viewModel)
    }
}
