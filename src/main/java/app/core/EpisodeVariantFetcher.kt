/*
 * Forwards the episode variant fetch unchanged to PlayerViewModel.fetchEpisodeWithVariantInternal,
 * which reports results and errors through the two callbacks.
 */
package app.core

import norrarix.ott.presentation.player.PlayerViewModel

suspend fun EpisodeVariantFetcher(
    playerviewmodel: PlayerViewModel,
    tmdbId: String,
    series: String,
    episode: Episode,
    listSuccess: (List<Episode>, Boolean) -> Unit,
    listError: (String) -> Unit
) {
    playerviewmodel.fetchEpisodeWithVariantInternal(tmdbId, series, episode, listSuccess, listError)
}
