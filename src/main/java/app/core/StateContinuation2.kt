/*
 * Carries the suspended state of a collectValue call. Its fields keep values across suspension,
 * and invokeSuspend saves the resumed value, flags stateBits and re-enters collectValue with this
 * same continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class StateContinuation2(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var resultRef: Ref.ObjectRef<*>? = null
    var ownerHolder: ValueCollector<*>? = null
    var result: Any? = null
    var stateBits: Int = 0

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value.value
        // Marks the continuation as resumed so the suspended call picks up the stored result.
        stateBits = Int.MIN_VALUE or stateBits
        return collectValue(null, this)
    }

}
