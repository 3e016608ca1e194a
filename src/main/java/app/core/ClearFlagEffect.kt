/*
 * Sets visibleState to false when keepVisible is false and otherwise leaves it unchanged; as a
 * suspend body on a CoroutineScope it can be launched as an effect.
 */
package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Сбрасывает флаг видимости, если keepVisible == false. */
internal class ClearFlagEffect(
    val keepVisible: Boolean,
    val visibleState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!keepVisible) visibleState.value = false
    }
}
