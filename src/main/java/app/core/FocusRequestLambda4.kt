/*
 * Requests focus on focusRequester only when shouldFocus is true. Any exception from the request
 * is swallowed, and the scope argument is not used.
 */
package app.core

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class FocusRequestLambda4(
    private val shouldFocus: Boolean,
    private val focusRequester: FocusRequester
) {
    operator fun invoke(scope: CoroutineScope) {
        if (shouldFocus) {
            runCatching { focusRequester.requestFocus() }
        }
    }
}
