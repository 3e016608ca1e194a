/*
 * Waits via DelayHelper.delay(320L) and then requests focus, discarding any exception, such as the
 * one thrown by a FocusRequester not yet attached to a node.
 */
package app.core

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Задержка + попытка запросить фокус. */
internal class DelayedFocusRequest(
    val requester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DelayHelper.delay(320L)
        runCatching { requester.requestFocus() }
    }
}
