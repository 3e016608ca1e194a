/*
 * Continuation that, when resumed, stores the result, sets the sign bit of label and calls
 * flow.emit again with a null value and itself, returning what emit returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlowEmitContinuation5(
    flow: FlowCollector2,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    val flow: FlowCollector2 = flow

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or 0x80000000.toInt()
        return flow.emit(null, this)
    }
}
