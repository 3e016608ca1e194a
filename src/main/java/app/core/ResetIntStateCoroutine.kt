/*
 * Writes the Compose int state directly, so readers recompose when it changes to -1.
 */
package app.core

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/** Resets [countState] to -1 unless [keepExisting] is set. */
private fun CoroutineScope.ResetIntStateCoroutine(keepExisting: Boolean, countState: MutableIntState) {
    if (!keepExisting) countState.intValue = -1
}
