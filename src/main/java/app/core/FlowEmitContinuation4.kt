/*
 * Continuation object for a suspended FlowCollector2.emit call. invokeSuspend stores the resumed
 * result and sets the top bit of label, then re-enters emit with a null value and itself as
 * continuation.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/*synthetic*/ class FlowEmitContinuation4(collector: FlowCollector2, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: kotlin.Result<Any?>? = null
    var label: Int = 0
    val collector: FlowCollector2 = collector

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return this.collector.emit(null, this as kotlin.coroutines.Continuation<kotlin.Any?>)
    }
}
