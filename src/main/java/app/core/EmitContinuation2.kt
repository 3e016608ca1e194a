/*
 * Resumes a suspended PlaylistCollector.emit call: invokeSuspend stores the resume result, sets
 * the top bit of label, and calls emit again with a null value and this object as its
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EmitContinuation2(val collector: PlaylistCollector, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val emit = PlaylistCollector::emit as (PlaylistCollector, Any?, Continuation<Any?>) -> Any?
        return emit(collector, null, this)
    }
}
