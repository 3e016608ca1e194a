/*
 * Continuation for resumeOperation: on resume it stores the Result, sets the sign bit of label,
 * and calls resumeOperation again with itself as continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE

        return resumeOperation(0, 0, 0, null, null, this, null)
    }
}
