package app.core

import norrarix.ott.data.remote.engine.EngineRepository
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Fetches streams for one variant and publishes the outcome to the view model's watch state.
 */
class VariantFetchAction(
    private val viewModel: TvDetailViewModel,
    private val mboxId: String,
    private val variant: StreamFetchJob,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?
) {
    suspend fun run() {
        val repository = viewModel.engineRepository
        // The selection fields change only on success, so a failed variant keeps the previous
        // selection.
        when (val result = repository.fetchWithVariant(mboxId, variant.subjectId(), seasonNumber, episodeNumber)) {
            is StreamsSuccess -> {
                viewModel.selectedMboxId = mboxId
                viewModel.selectedVariantSubjectId = variant.subjectId()
                viewModel._watchState.updateState(
                    null as MovieUiState?,
                    PlaybackLoaded(
                        result.streams.map { it.toVideoLink() }
                    )
                )
            }

            is FetchComingSoon -> {
                // A coming-soon result is always reported as a non-retryable error.
                viewModel._watchState.updateState(
                    null as MovieUiState?,
                    PlaybackError(message = result.message, isRetryable = false)
                )
            }

            is FetchError -> {
                viewModel._watchState.updateState(
                    null as MovieUiState?,
                    PlaybackError(
                        message = result.message,
                        isRetryable = result.isRetryable
                    )
                )
            }
        }
    }
}
