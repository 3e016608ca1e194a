/*
 * Wraps a catalog repository poll for one channel into a plain Boolean.
 */
package app.core

import kotlin.coroutines.cancellation.CancellationException
import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * Consulta una actualización en vivo del canal; devuelve false si la consulta falla.
 */
internal suspend fun PollLiveUpdateTask(viewModel: LiveTvViewModel, channelId: String): Boolean {
    // Any exception from the repository call except cancellation is turned into false instead of reaching the caller.
    return runCatching { viewModel.catalogRepository.pollLiveUpdate(channelId) }
        .onFailure { if (it is CancellationException) throw it }
        .getOrDefault(false)
}
