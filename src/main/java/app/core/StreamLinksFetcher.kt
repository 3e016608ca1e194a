/*
 * Fetches stream links for one episode option through the view model's engine and reports the
 * outcome through two callbacks. On success it updates the shared store first, so onLinks sees the
 * new links and info. An empty result reports a localized coming-soon message, and an error passes
 * its message on.
 */
package app.core

import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class StreamLinksFetcher(
    private val viewModel: TvPlayerViewModel,
    private val request: StreamOption,
    private val onLinks: (List<VideoLink>, String) -> Unit,
    private val onError: (String) -> Unit,
) {
    suspend fun run() {
        val result = viewModel.engine.fetchTvStream(
            request.sourceId,
            request.mediaId,
            request.episodeNumber?.toIntOrNull(),
            request.season,
            request.episode,
        )
        when (result) {
            is SuccessResult -> {
                // indexOf gives -1 when the request is not in the episode list.
                viewModel.store.currentEpisodeIndex = viewModel.episodes.indexOf(request)
                // Start position goes back to 0 so the new episode plays from the start.
                viewModel.store.info = viewModel.store.info.copy(
                    season = request.season,
                    runtime = request.episode,
                    startPositionMs = 0L,
                )
                viewModel.store.links = result.streams.map { it.toVideoLink() }
                // For title "Show · S1" and request title "Ep 2" this gives "Show · Ep 2"; a title
                // without the separator is kept whole.
                onLinks(
                    viewModel.store.links,
                    "${viewModel.store.info.title.substringBefore(" · ")} · ${request.title}",
                )
            }

            is EmptyResult -> onError(
                AppContextHolder.instance.getString(
                    R.string.player_episode_coming_soon
                )
            )

            is ErrorResult -> onError(result.message)
        }
    }
}
