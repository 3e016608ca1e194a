package app.core

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// FocusFirstItemAction: after a 200 ms delay, requests focus on the first
// item; a failure (e.g. empty list or unattached requester) is ignored.
class FocusFirstItemAction(
    val focusRequesters: List<FocusRequester>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // requestFocus fails on a requester not yet attached, and the delay gives the first item
        // time to attach.
        delay(200L)
        runCatching { focusRequesters[0].requestFocus() }
    }
}
