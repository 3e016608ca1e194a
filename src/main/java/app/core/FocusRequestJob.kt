/*
 * Waits through DelayHelper.delay(100), then requests focus, ignoring any throwable.
 */
package app.core

import androidx.compose.ui.focus.FocusRequester

suspend fun FocusRequestJob(requester: FocusRequester) {
    DelayHelper.delay(100)
    try {
        requester.requestFocus()
    } catch (_: Throwable) {
    }
}
