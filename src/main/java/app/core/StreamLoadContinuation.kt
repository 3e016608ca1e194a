/*
 * Holds the suspended state of a FlowSearch.findFirst call: the resumed value, label, owner
 * collector, block and result reference. On resume it records the value, sets the top bit of label
 * and re-enters findFirst with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class StreamLoadContinuation(
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    var owner: TakeWhileCollector<*>? = null
    var block: Function2<*, *, *>? = null
    var resultRef: Ref.ObjectRef<*>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return FlowSearch.findFirst(null, null, this)
    }
}
