/*
 * Copies the view model's current episode into a Compose int state, but only when the episode list
 * is not empty.
 */
package app.core

import androidx.compose.runtime.MutableIntState
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

internal class EpisodeIndexSyncLambda(
    private val episodes: List<Any>,
    private val viewModel: TvPlayerViewModel,
    private val currentEpisodeState: MutableIntState
) {
    operator fun invoke() {
        if (episodes.isNotEmpty()) {
            // With five episodes, a currentEp of 7 becomes 4 and a currentEp of -1 becomes 0.
            val idx = viewModel.currentEp.coerceIn(0, episodes.lastIndex)
            currentEpisodeState.intValue = idx
        }
    }
}
