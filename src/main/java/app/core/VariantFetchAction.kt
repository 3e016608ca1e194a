/*
 * Suspend action that fetches streams for an mbox id and a dub variant, with an optional season
 * and episode, through the view model's engine repository. It writes the outcome to the view
 * model's watch state. On success it also records which mbox and variant are selected and maps
 * each stream to a video link. Coming-soon results become an error with no retry, and other errors
 * carry the repository's retryable flag.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.remote.engine.EngineRepository
import norrarix.ott.presentation.details.TvDetailViewModel

class VariantFetchAction(
    private val viewModel: TvDetailViewModel,
    private val mboxId: String,
    private val variant: DubVariant,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The given scope is not used; the call simply runs the fetch.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val repository = viewModel.engineRepository
        when (val result = repository.fetchWithVariant(mboxId, variant.subjectId, seasonNumber, episodeNumber)) {
            is StreamsSuccess -> {
                // The selection ids are written only on success, so a failed variant leaves the
                // earlier selection in place.
                viewModel.selectedMboxId = mboxId
                viewModel.selectedVariantSubjectId = variant.subjectId
                viewModel._watchState.value =
                    PlaybackLoaded(
                        result.streams.map { it.toVideoLink() }
                    )
            }

            is FetchComingSoon -> {
                viewModel._watchState.value =
                    PlaybackError(message = result.message, showRetry = false)
            }

            is FetchError -> {
                viewModel._watchState.value =
                    PlaybackError(
                        message = result.message,
                        showRetry = result.retryable
                    )
            }
        }
    }
}
