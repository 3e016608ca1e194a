/*
 * Continuation that, when resumed, keeps the result, sets the sign bit of label and calls
 * ActivityHelper.resolve again with null and itself, returning its outcome.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class IteratorContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var iterator: Iterator<*>? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return ActivityHelper.resolve(null, this)
    }
}
