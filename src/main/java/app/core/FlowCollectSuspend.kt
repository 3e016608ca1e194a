/*
 * Collects the owner's upstream flow within the given scope, passing each value to an Xa collector
 * built from a shared reference cell, the scope, the owner and the downstream collector.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlowTransformLatest
import app.core.Xa

internal class FlowCollectSuspend<T, R>(val owner: ChannelFlowTransformLatest<T, R>, val collector: FlowCollector<R>) {
    suspend fun invoke(scope: CoroutineScope) {
        // Holds the previously started work between emissions
        val previous = Ref.ObjectRef<Any?>()
        owner.flow.collect(Xa(previous, scope, owner, collector))
    }
}
