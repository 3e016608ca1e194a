/*
 * Resumes a suspended emit call by storing the delivered result and re-entering the outer
 * collector's emit with this same continuation object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateEmitContinuation(
    private val outer: FlowCollector2,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit on label is set before re-entry, so emit can tell a resumption from a fresh
        // call.
        label = label or Int.MIN_VALUE
        return outer.emit(null, this)
    }
}
