/*
 * Holds back seeks while the target keeps changing: the effect is keyed on pendingSeekAt's value,
 * so each new value cancels the running wait and restarts it.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Applies the pending seek position after a 1200 ms delay, then clears it. */
@Composable
internal fun SeekBarDurationEffect(
    pendingSeekAt: MutableState<Long?>,
    seekTo: (Long) -> Unit
) {
    LaunchedEffect(pendingSeekAt.value) {
        val target = pendingSeekAt.value ?: return@LaunchedEffect
        delay(1200)
        seekTo(target)
        pendingSeekAt.value = null
    }
}
