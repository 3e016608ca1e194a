/*
 * Holds the locals and resume point of a suspended MutableStateFlowImpl.collect call, so that
 * resuming re-enters collect with this object and carries on from its saved label rather than
 * starting over.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.Job

/**
 * Continuation that keeps the suspended state of [MutableStateFlowImpl.collect].
 */
class CollectContinuation2(
    val flow: MutableStateFlowImpl,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    var savedValue: Any? = null
    var accumulator: ValueCollector2? = null
    var collectorState: CollectorState? = null
    var upstream: MutableStateFlowImpl? = null
    var emitter: Job? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks the label as a resumption, as the coroutine state-machine
        // convention does.
        label = label or Int.MIN_VALUE
        return flow.collect(null, this)
    }
}
