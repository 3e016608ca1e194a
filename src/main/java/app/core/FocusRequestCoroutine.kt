/*
 * Holds a hint on screen for a fixed wait, then hides it and moves focus to the requester. The
 * same five-flag condition is checked before and after the suspension.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

// After 6 s, hides the hint and moves focus to the requester if the states still allow it.
suspend fun CoroutineScope.focusRequestCoroutine(
    hintVisible: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    isEmpty: MutableState<Boolean>,
    isReady: MutableState<Boolean>,
    requester: FocusRequester,
) {
    // Returns at once, with no wait, when the hint check fails.
    if (!isEnabledState(hintVisible)) return
    if (!isVisibleState(isLoading) && !isLoadingState(isError) && !isPlayingState(isEmpty) && isSelectedState(isReady)) {
        DelayHelper.delay(6000)
        // The flags can change while suspended, so they are tested again to keep a stale result
        // from hiding the hint.
        if (!isVisibleState(isLoading) && !isLoadingState(isError) && !isPlayingState(isEmpty) && isSelectedState(isReady)) {
            hintVisible.value = false
            // Any throw from requestFocus, such as from a requester not yet attached, is
            // swallowed, and the hint stays hidden.
            try { requester.requestFocus() } catch (_: Throwable) { }
        }
    }
}
