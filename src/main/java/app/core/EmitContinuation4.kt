/*
 * Suspension frame for a FlowCollector2.emit call. On resume it stores the incoming result and
 * sets the sign bit of label to mark the frame as resumed. It then calls emit again with itself as
 * the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EmitContinuation4(private val collector: FlowCollector2, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label  = 0
    var result : Any? = null
    override fun invokeSuspend(r: Result<Any?>): Any? {
        result = r
        label = label or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
