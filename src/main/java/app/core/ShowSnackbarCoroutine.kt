/*
 * Shows a snackbar and suspends until the host state finishes showing it.
 */
package app.core

import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarCoroutine(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message)
}
