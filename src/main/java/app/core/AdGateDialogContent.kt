/*
 * Builds the ad gate dialog body once per visibility, closability and context, then composes it.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/** Body of the ad gate dialog: the [AdGateContent] built from the dialog's state. */
@Composable
fun AdGateDialogContent(
    visible: Boolean,
    focusRequester: FocusRequester,
    canClose: Boolean,
    context: Context,
    adState: State<Boolean>,
    dismissRequested: MutableState<Boolean>,
    countdown: State<Int>,
) {
    // Only visible, canClose and context are keys, so a new focusRequester or state object reaches
    // the content only after one of them changes.
    val content = remember(visible, canClose, context) {
        AdGateContent(visible, focusRequester, canClose, context, countdown, dismissRequested, adState)
    }
    // Invoking the remembered content composes it here on each recomposition.
    content()
}
