/*
 * Waits through DelayHelper.delay(150L), then requests focus and swallows any exception that the
 * request throws.
 */
package app.core

import androidx.compose.ui.focus.FocusRequester

internal class FocusRequestAction(
    val focusRequester: FocusRequester,
) {
    suspend operator fun invoke() {
        DelayHelper.delay(150L)
        runCatching { focusRequester.requestFocus() }
    }
}
