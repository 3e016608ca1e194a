/*
 * A focus-properties block that always cancels left and right moves, and cancels up or down only
 * when the matching flag is set.
 */
package app.core

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusBlockProperties(
    private val upBlocked: Boolean,
    private val downBlocked: Boolean
) : (FocusProperties) -> Unit {
    @OptIn(ExperimentalComposeUiApi::class)
    override operator fun invoke(props: FocusProperties) {
        props.left  = FocusRequester.Cancel
        props.right = FocusRequester.Cancel
        if (upBlocked) props.up = FocusRequester.Cancel
        if (downBlocked) props.down = FocusRequester.Cancel
    }
}
