/*
 * Focus listener that copies isFocused into focusedState. When focus arrives, it launches a
 * coroutine that scrolls listState to this item's index.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope

class FocusJobLauncher(
    val scope: CoroutineScope,
    val focusedState: MutableState<Boolean>,
    private val jobState: MutableState<Cancellable?>,
    val listState: LazyListState,
    private val index: Int,

    ) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        focusedState.value = state.isFocused
        if (state.isFocused) {
            TextRegexes.pattern
            // The previous scroll job is cancelled first, so fast focus moves leave only the
            // latest scroll running. jobState keeps the new job for the next call.
            jobState.value?.cancel(null)
            jobState.value = CoroutineLauncher.launch(
                scope,
                null,
                null,
                ScrollToItemCoroutine(listState, index, null),
                3
            )
        }
    }
}
