package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * Collects [AppConfig.changes] into [viewModel].
 */
class LiveTvLoadingLambda(
    val viewModel: LiveTvViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // Only the first emitted config reaches the view model, and collection ends after it.
        FlowFirstHelper.take(AppConfig.changes, 1).collect(LiveTvViewModelCollector(viewModel, 1))
    }
}
