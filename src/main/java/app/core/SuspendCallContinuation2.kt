/*
 * Keeps the state of FlowFirstHelper.collectFirst across a suspension. When resumed, it stores the
 * result, flags the label with its high bit and re-enters collectFirst with this continuation.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class SuspendCallContinuation2<T>(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var resultRef: Ref.ObjectRef<Any?>? = null
    var state: ValueCollector<T>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // High bit marks the call as a resumption.
        label = (label or Int.MIN_VALUE)
        return FlowFirstHelper.collectFirst<Unit>(null, this)
    }
}
