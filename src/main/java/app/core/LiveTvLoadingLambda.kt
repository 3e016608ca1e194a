/*
 * Suspend block that waits for the first value of AppConfig.changes and gives it to a
 * LiveTvViewModelCollector bound to viewModel. It ignores its scope argument.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.take
import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * Collects [AppConfig.changes] into [viewModel].
 */
class LiveTvLoadingLambda(
    val viewModel: LiveTvViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        AppConfig.changes.take(1).collect(LiveTvViewModelCollector(viewModel, 1))
    }
}
