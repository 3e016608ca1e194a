/*
 * Waits through DelayHelper.delay for 300 milliseconds, then requests focus, discarding any
 * exception the request throws.
 */
package app.core

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class RequestFocusAfterDelay(private val focusRequester: FocusRequester) {
    suspend operator fun invoke(scope: CoroutineScope) {
        DelayHelper.delay(300L)
        runCatching { focusRequester.requestFocus() }
    }
}
