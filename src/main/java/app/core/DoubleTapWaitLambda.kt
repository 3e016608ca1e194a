package app.core

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Waits for the next pointer down that happens no earlier than the double-tap minimum time after
 * [firstDown]; earlier downs are skipped.
 */
suspend fun AwaitPointerEventScope.waitDoubleTap(firstDown: PointerInputChange): PointerInputChange {
    val nextDownTime = firstDown.uptimeMillis + viewConfiguration.doubleTapMinTimeMillis
    var change = awaitFirstDown()
    while (change.uptimeMillis < nextDownTime) {
        change = awaitFirstDown()
    }
    return change
}
