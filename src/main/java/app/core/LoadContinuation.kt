/*
 * Resumption object for StreamLoader.load: on each resume it stores the delivered result, sets the
 * sign bit of resumeState and calls load again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of [StreamLoader.load]; its fields keep that call's state between suspensions. */
internal class LoadContinuation(
    private val owner: StreamLoader,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField var savedInt: Int = 0
    @JvmField var result: Any? = null
    @JvmField var resumeState: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // ORing with Int.MIN_VALUE sets only the top bit and keeps the lower bits of resumeState.
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return owner.load(null, this)
    }
}
