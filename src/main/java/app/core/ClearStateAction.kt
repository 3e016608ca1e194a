/*
 * Resets the shared player menu state to null when invoked.
 */
package app.core

import androidx.compose.runtime.MutableState

internal class ClearStateAction(
    private val state: MutableState<PlayerMenuState?>
) {
    suspend operator fun invoke() {
        state.value = null
    }
}
