package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Launches a coroutine in the receiver scope that asks the view model's repository for a TV
 * stream. The call's result is discarded and runCatching swallows its failures. A null or
 * non-numeric quality string is passed on as null.
 */
fun CoroutineScope.fetchTvStream(
    tmdbId: Int,
    seasonNumber: Int,
    episodeNumber: Int,
    mediaType: String,
    title: String,
    selectedQualities: String?,
    viewModel: TvDetailViewModel
) {
    launch {
        runCatching {
            viewModel.engineRepository.fetchTvStreamFromProvider(
                mediaType,
                tmdbId,
                title,
                selectedQualities?.toIntOrNull(),
                seasonNumber,
                episodeNumber,
            )
        }
    }
}
