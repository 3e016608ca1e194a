/*
 * Moves Compose focus to a requester once, after a short delay, and only while a shared boolean
 * flag asks for it.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

class FocusRequestLambda(
    private val stateRef: MutableState<Boolean>,
    private val focusRequester: FocusRequester
) {
    suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        if (!stateRef.value) return
        delay(200)
        try {
            focusRequester.requestFocus()
        } catch (e: Throwable) {
            /* ignore */
        }
        // The flag is cleared even when requestFocus throws, so later calls return early.
        stateRef.value = false
    }
}
