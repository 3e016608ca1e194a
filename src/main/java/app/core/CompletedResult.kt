/*
 * Holds a finished continuation result along with its optional cancel handler, cancellation
 * callback, idempotent-resume token and cancel cause. The file-level suppression lets it name the
 * coroutine library's internal CancelHandler type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancelHandler

internal data class CompletedResult(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((cause: Throwable, result: Any?, context: CoroutineContext) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    override fun toString() = "CompletedContinuation(result=$result, cancelHandler=$cancelHandler, " +
        "onCancellation=$onCancellation, idempotentResume=$idempotentResume, cancelCause=$cancelCause)"
}
