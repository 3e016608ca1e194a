/*
 * Holds the suspended state of FlowCollector2.emit in result and label. On resume it stores the
 * result, sets the label's sign bit and calls owner.emit again with a null value and itself, so
 * emit can tell a resumption from a fresh call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation9(
    val owner: FlowCollector2,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var result: Any? = null

    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = this.label or Integer.MIN_VALUE
        return this.owner.emit(null, this)
    }
}
