package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Frame holding state while flow.collect is suspended; collect receives it back on every
 * resumption.
 */
class CollectContinuation(
    private val flow: CatchingFlow,
    continuation: Continuation<Any?>,
) : ContinuationImpl(continuation) {
    var source: ValueCollector2? = null
    var value: Any? = null

    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumption, so collect continues from label instead of starting
        // fresh.
        this.label = this.label or Int.MIN_VALUE
        return flow.collect(null, this)
    }
}
