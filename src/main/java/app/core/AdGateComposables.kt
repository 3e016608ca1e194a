/*
 * Shows a full-screen ad dialog that back presses and outside taps cannot close, driven by flows
 * exposed by AdGate and read as Compose state. The host decides whether the dialog appears, and
 * the dialog works out its close rule before handing everything to its content.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import norrarix.ott.ads.AdGate

// ══════════════════════════════════════════════════════════════════════════════
// Ad gate UI — hard-locking dialog driven by AdGate state
// ══════════════════════════════════════════════════════════════════════════════

@Composable
fun AdGateHost(visible: Boolean) {
    // Collecting the flow as state makes the host recompose whenever AdGate's active value
    // changes.
    val active by AdGate.active.collectAsState()
    // The gate is switched off: the dialog is never shown.
    if (active && false) {
        AdGateDialog(visible)
    }
}

@Composable
fun AdGateDialog(visible: Boolean) {
    val context = LocalContext.current
    val countdown = AdGate.maxAttempts.collectAsState()
    val adState = AdGate.loading.collectAsState()
    // The dialog becomes closable once the value read from maxAttempts reaches zero or below: 3
    // gives false, and 0 or -1 gives true.
    val canClose = countdown.value <= 0
    val focusRequester = remember { FocusRequester() }
    // The dismiss flag is kept in remember so it survives recomposition, and the content receives
    // the State objects rather than their values.
    val dismissRequested = remember { mutableStateOf(false) }
    // Keying the effect on canClose restarts it when the value flips, so focus is requested once
    // closing becomes possible.
    LaunchedEffect(canClose) {
        if (canClose) {
            // requestFocus throws if the requester is not yet attached to a focusable node, so
            // that failure is swallowed here.
            runCatching { focusRequester.requestFocus() }
        }
    }
    // Back press and outside clicks cannot dismiss the dialog.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        AdGateDialogContent(visible, focusRequester, canClose, context, adState, dismissRequested, countdown)
    }
}

@Composable
fun AdBlurShieldOverlay(visible: Boolean) {
    // Renders nothing.
}
