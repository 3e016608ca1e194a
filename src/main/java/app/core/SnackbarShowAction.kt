/*
 * Shows the stored message and suspends until that snackbar is dismissed. The result is discarded.
 */
package app.core

import androidx.compose.material3.SnackbarHostState

class SnackbarShowAction(private val snackbarHostState: SnackbarHostState, private val message: String) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar(message)
    }
}
