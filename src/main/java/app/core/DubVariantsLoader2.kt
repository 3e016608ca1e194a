/*
 * Loads dub variants for one title, publishes them on the view model, then schedules a delayed
 * stream prefetch for each variant. The dubFetchKey given at construction is compared with the
 * view model's current key before publishing and again inside each prefetch, so results from a
 * superseded load are dropped.
 */
package app.core

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import norrarix.ott.presentation.details.InlinePlayerViewModel

class DubVariantsLoader2(
    private val isTv: Boolean,
    private val viewModel: InlinePlayerViewModel,
    private val tmdbId: Int,
    private val title: String,
    private val season: Int,
    private val episode: Int,
    private val dubLocale: String,
    private val dubFetchKey: String,
) {
    suspend fun load() {
        val localizedTitle = try {
            if (isTv) viewModel.tmdbApiService.getTvDetail(tmdbId).name
            else viewModel.tmdbApiService.getMovieDetail(tmdbId).title
        } catch (e: Exception) {
            // A failed detail lookup only loses the localized title; the search still runs with
            // the given title.
            null
        }
        // Blank and duplicate names are dropped, so title "Dune" with localized "Dune" gives one
        // candidate.
        val candidates = listOfNotNull(title.takeIf(String::isNotBlank), localizedTitle?.takeIf(String::isNotBlank)).distinct()
        val variants = viewModel.engineRepository.fetchNetnaijaDubVariants(candidates, season, episode, dubLocale, isTv, tmdbId)
        if (viewModel.dubFetchKey != dubFetchKey) return
        viewModel._dubVariants.value = variants
        variants.forEach { variant ->
            viewModel.variantPrefetchJobs[variant.key] = viewModel.viewModelScope.launch {
                delay(3_000)
                if (viewModel.dubFetchKey != dubFetchKey) return@launch
                val streams = viewModel.engineRepository.fetchStreams(
                    id = variant.id,
                    seasonNumber = season,
                    episodeNumber = episode,
                    providerUrlOverride = variant.providerUrl,
                )
                // Only the first stream is cached, and only when its URL is non-blank and the
                // variant key is not cached yet, so an earlier entry is never replaced.
                viewModel._variantCache.update { current ->
                    if (streams.isNotEmpty() && streams[0].url.isNotBlank() && variant.key !in current) {
                        current + (variant.key to streams[0])
                    } else {
                        current
                    }
                }
            }
        }
    }
}
