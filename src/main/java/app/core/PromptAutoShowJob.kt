/*
 * Shows the prompt at most once. When there are items, the state is not busy, and the prompt is
 * not dismissed, it sets shownOnce and writes false to flagState.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class PromptAutoShowJob(
    private val items: MutableState<List<*>>,
    private val dismissedState: MutableState<Boolean>,
    private val shownOnce: MutableState<Boolean>,
    private val flagState: MutableState<Boolean>,
    private val isBusy: State<Boolean>,
) {
    suspend fun run() {
        if (items.value.isNotEmpty() && !isBusy.value && !ComposeListScreen.isExpanded(dismissedState) && !shownOnce.value) {
            shownOnce.value = true
            BooleanStateSetter.setValue(flagState, false)
        }
    }
}
