/*
 * When the player state is 2 at the start of watch, it waits STALL_TIMEOUT_MS and then calls
 * onStalled; the state is not rechecked after the wait.
 */
package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class PlayerStallWatcher(
    private val viewModel: TvPlayerViewModel,
    private val playerState: MutableState<Int>
) {
    suspend fun CoroutineScope.watch() {
        if (playerState.value == 2) {
            DelayHelper.delayMillis(TvPlayerViewModel.STALL_TIMEOUT_MS)
            viewModel.onStalled()
        }
    }
}
