/*
 * Moves focus back to the requester chosen by indexState after an 80 ms delay, and skips this
 * whenever a dialog is open.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class FocusRequestLambda2(
    private val dialogState: MutableState<DialogState?>,
    private val requesters: Array<FocusRequester>,
    private val indexState: MutableState<Int>
) {
    suspend fun run() {
                if (dialogState.value != null) return
                DelayHelper.delayMillis(80L)
                // An out-of-range index yields no requester, so nothing happens. Any failure from
                // requestFocus is swallowed.
                try { requesters.getOrNull(indexState.value)?.requestFocus() } catch (_: Throwable) {}
            }
}
