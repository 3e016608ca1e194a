package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Effect block that sets [state] to true.
 */
class ShowStateLambda(private val state: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; launching the effect only sets state to true.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        state.value = true
    }
}
