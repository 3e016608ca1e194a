/*
 * invokeSuspend stores the incoming result and sets the sign bit of label, which leaves its lower
 * bits intact. It then restarts persisted with this continuation and returns that call's value or
 * its suspension marker. The file-level suppression allows the use of ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

import norrarix.ott.data.catalog.config.BackendConfigStore

/** Continuation used while resuming [BackendConfigStore.persisted]. */
internal class PersistedConfigContinuation(private val store: BackendConfigStore, completion: Continuation<Any?>) : ContinuationImpl(completion) {
     var result: Any?=null
     var label: Int=0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return store::persisted.startCoroutineUninterceptedOrReturn(this)
    }
}
