/*
 * Requests focus on the FocusRequester and silently ignores any Throwable the request throws.
 */
package app.core

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

fun RequestFocusCoroutine(context: CoroutineScope, instance: FocusRequester) {
    try {
        instance.requestFocus()
    } catch (_: Throwable) {
    }
}
