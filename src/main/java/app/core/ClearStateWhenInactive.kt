/*
 * Suspending task over a TaskScope it never reads; writing null to the Compose state makes readers
 * of that state recompose.
 */
package app.core

import androidx.compose.runtime.MutableState

/** Clears [state] unless [recreate] is set. */
class ClearStateWhenInactive(
    private val recreate: Boolean,
    private val state: MutableState<Any?>
) : suspend (TaskScope) -> Unit {
    override suspend fun invoke(scope: TaskScope) {
        if (!recreate) {
            state.value = null
        }
    }
}
