/*
 * Holds the suspended state of SourceResolver.resolve between resumptions. On resume it records
 * the result, sets the sign bit of flags and calls resolve again with this object, so resolve can
 * continue from where it suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResolveContinuation(
    val owner: SourceResolver,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var source: SourceResolver? = null
    var result: Any? = null
    var flags = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flag the resumption before re-entering the suspend function.
        flags = flags or Int.MIN_VALUE
        // Whatever resolve returns is passed back to the coroutine machinery as the result of this
        // step.
        return owner.resolve(null, this)
    }
}
