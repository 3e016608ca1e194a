/*
 * Waits 50 ms, then requests focus, swallowing any error the request throws.
 */
package app.core

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun delayedRequestFocus(focusRequester: FocusRequester) {
    delay(50L)
    try {
        focusRequester.requestFocus()
    } catch (e: Throwable) {
        // Focus request failures are ignored.
    }
}
