/*
 * Holds the resume state for a suspended resetApp call. When resumed, it stores the result, sets
 * the sign bit of stateLabel and calls resetApp again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.util.AppResetManager

internal class ResetContinuation(
    val manager: AppResetManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation){
    var cacheManager: AppResetManager? = null
    var result: Any? = null
    var stateLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        stateLabel = this.stateLabel or Int.MIN_VALUE
        val resetApp = AppResetManager::resetApp as (AppResetManager, Continuation<Any?>) -> Any?
        return resetApp(manager, this)
    }

}
