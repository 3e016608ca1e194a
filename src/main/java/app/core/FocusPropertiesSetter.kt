/*
 * Sets focus navigation for a composable: a sideways link to rightRequester, and a downward link
 * chosen from the loading state and a selected index.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusPropertiesSetter(
    private val rightRequester: FocusRequester,
    private val loadingDownRequester: FocusRequester,
    private val requesterAt0: FocusRequester,
    private val requesterAt1: FocusRequester,
    private val requesterAt2: FocusRequester,
    private val loadingState: MutableState<Boolean>,
    private val indexState: MutableState<Int>,
    private val variant: Int
) : (FocusProperties) -> Unit {
    override fun invoke(props: FocusProperties) {
        // Variant 0 links the requester to the right, every other variant to the left.
        when (variant) {
            0 -> props.right = rightRequester
            else -> props.left = rightRequester
        }
        // While ComposeListScreen.isExpanded holds for loadingState, down goes to
        // loadingDownRequester. Otherwise index 0 and 1 map to their own requesters, and any other
        // index, including negatives, goes to requesterAt2.
        props.down = if (ComposeListScreen.isExpanded(loadingState)) loadingDownRequester else when (indexState.value) {
            0 -> requesterAt0
            1 -> requesterAt1
            else -> requesterAt2
        }
    }
}
