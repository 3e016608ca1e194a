package app.core

import androidx.compose.material3.SnackbarHostState
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Shows [message] in [snackbarHostState] and waits until the snackbar is gone. */
class ShowSnackbarBlock(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(message)
    }
}
