/*
 * Suspend block taking a CoroutineScope, which it ignores; it records a watch start on viewModel
 * with the captured watch-record view model, position in seconds and content id.
 */
package app.core

import norrarix.ott.presentation.player.PlayerViewModel
import norrarix.ott.presentation.player.WatchRecordViewModel
import kotlinx.coroutines.CoroutineScope

class RecordWatchStartLambda(
    val viewModel: PlayerViewModel,
    val watchRecordViewModel: WatchRecordViewModel,
    val positionSeconds: Int,
    val contentId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.recordWatchStart(watchRecordViewModel, positionSeconds, contentId)
    }
}
