/*
 * Continuation object for a suspended EngineRepository.withFallbackTimeout call, with a file-wide
 * Suppress for members that are not otherwise visible. invokeSuspend stores the result and sets
 * the top bit of label. It then casts the suspend extension reference to a plain function taking
 * the receiver, the block and a continuation, and re-enters it with a null block and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.data.remote.engine.EngineRepository

/*synthetic*/ internal class WithFallbackTimeoutContinuation(repository: EngineRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: kotlin.Result<Any?>? = null
    var label: Int = 0
    val repository: EngineRepository = repository

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val withFallbackTimeoutRef: suspend EngineRepository.(suspend () -> Any?) -> Any? = EngineRepository::withFallbackTimeout
        val withFallbackTimeout = withFallbackTimeoutRef as (EngineRepository, (suspend () -> Any?)?, Continuation<Any?>) -> Any?
        return withFallbackTimeout(this.repository, null, this as kotlin.coroutines.Continuation<kotlin.Any?>)
    }
}
