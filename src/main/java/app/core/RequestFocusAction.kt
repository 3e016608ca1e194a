/*
 * Resets the state to 0, waits 80 ms, then asks the first focus requester for focus.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class RequestFocusAction(
    private val state: MutableState<Int>,
    private val requesters: Array<FocusRequester>,
) {
    suspend fun CoroutineScope.invoke() {
        state.value = 0
        delay(80)
        // An empty array does nothing, and a failing requestFocus is swallowed.
        runCatching { requesters.getOrNull(index = 0)?.requestFocus() }
    }
}
