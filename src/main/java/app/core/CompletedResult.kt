package app.core

import kotlin.coroutines.CoroutineContext
import app.core.aa

internal data class CompletedResult(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: aa? = null,
    @JvmField val onCancellation: ((cause: Throwable, result: Any?, context: CoroutineContext) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    override fun toString() = "CompletedContinuation(result=$result, cancelHandler=$cancelHandler, " +
        "onCancellation=$onCancellation, idempotentResume=$idempotentResume, cancelCause=$cancelCause)"
}
