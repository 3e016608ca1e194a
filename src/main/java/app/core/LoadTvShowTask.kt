/*
 * Runs as a coroutine body: sets the view model's state to LoadingState, then replaces it with a
 * SuccessState holding the fetched detail, or an ErrorEvent with the failure message (empty when
 * it has none).
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.details.TvDetailViewModel

/** Body of TvDetailViewModel.loadTvShow: shows Loading, then the show's detail or the error. */
class LoadTvShowTask(
    private val viewModel: TvDetailViewModel,
    private val tvId: Int,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._state.value = LoadingState
        viewModel._state.value = viewModel.tvRepository.getTvDetail(tvId).fold(
            { SuccessState(it) },
            { DetailResult.ErrorEvent(it.message ?: "") }
        )
    }
}
