/*
 * Suspending task over a CoroutineScope it never reads; writing null to the Compose state makes readers
 * of that state recompose.
 */
package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Clears [state] unless [recreate] is set. */
class ClearStateWhenInactive(
    private val recreate: Boolean,
    private val state: MutableState<Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!recreate) {
            state.value = null
        }
    }
}
