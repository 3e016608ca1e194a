package app.core

import kotlin.coroutines.Continuation
import norrarix.ott.data.remote.update.UpdateManager

/**
 * The update-check task: asks the update server (through UpdateManager's gate) for the latest
 * version. Built as a suspend lambda is, with its arity and an optional completion.
 */
class UpdateCheckRequest(
    private val arity: Int,
    private val completion: Continuation<Unit>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        UpdateManager.check()
    }
}
