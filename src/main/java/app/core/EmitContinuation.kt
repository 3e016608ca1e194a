@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation frame for the suspending [ValueCollector.emit].
 */
internal class EmitContinuation(
    private val owner: ValueCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var savedCollector: ValueCollector? = null
    var result: Any? = null
    var label: Int = 0
    var savedValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Mark the frame as resumed and re-enter emit with it
        label = label or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        val emit = ValueCollector::emit as (ValueCollector, Any?, Continuation<Any?>) -> Any?
        return emit(owner, null, this)
    }
}
