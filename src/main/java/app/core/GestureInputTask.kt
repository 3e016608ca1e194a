/*
 * Handles one tap gesture on the inline player. A tap while the picker is open only sets
 * flagState, and a lone tap ends after the double-tap timeout. A second tap within that timeout
 * seeks 5 seconds and records the target, the direction and a running count.
 */
package app.core

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import norrarix.ott.presentation.details.InlinePlayerViewModel

internal suspend fun AwaitPointerEventScope.gestureInputTask(
    model: InlinePlayerViewModel,
    tapPending: MutableState<Boolean>,
    flagState: MutableState<Boolean>,
    doubleTapArmed: MutableState<Boolean>,
    seekPosition: MutableState<Long>,
    seekForward: MutableState<Boolean>,
    seekCount: MutableState<Int>,
) {
    awaitFirstDown()
    // Returns if the first press is cancelled rather than released.
    val first = waitForUpOrCancellation() ?: return
    if (isPickerOpen(tapPending)) {
        flagState.value = true
        return
    }

    doubleTapArmed.value = !isAutoHideEnabled(doubleTapArmed)
    val timeout = viewConfiguration.doubleTapTimeoutMillis
    // If no second press comes within the timeout, the handler ends here.
    val down = withTimeoutOrNull(timeout, DoubleTapWaitLambda(first, null)) ?: return
    doubleTapArmed.value = !isAutoHideEnabled(doubleTapArmed)
    // The second press and its release are consumed so that other handlers don't react to them.
    down.consume()
    val up2 = waitForUpOrCancellation()
    up2?.consume()
    val player = model.exoPlayer ?: return
    // A double tap on the right half seeks forward, on the left half backward.
    val forward = down.position.x > size.width / 2f
    val current = player.currentPosition
    val target = if (forward) {
        (current + 5_000L).coerceAtMost(player.duration.coerceAtLeast(0L))
    } else {
        (current - 5_000L).coerceAtLeast(0L)
    }
    player.seekTo(target)
    val timingRegex = timingLineRegex
    seekPosition.value = target
    seekForward.value = forward
    seekCount.value += 1
}
