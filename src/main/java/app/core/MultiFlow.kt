/*
 * Implements one Flow whose collect behavior is chosen by mode, with source holding the data that
 * mode uses. Mode 0 runs a block in a scope built from the caller's continuation. Mode 1 emits
 * each array element in order, and mode 2 emits source itself once. Mode 3 runs a block on a
 * scoped collector. Any other mode passes an array of flows to InternalUtils.executeSuspending.
 */
package app.core

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow

internal class MultiFlow(
    val source: Any?,
    val mode: Int
) : Flow<Any?> {

    override suspend fun collect(collector: ValueCollector2) {
        when (mode) {
            0 -> {
                val block = source as suspend FlowScopeCoroutine.(ValueCollector2) -> Unit
                // If the block finishes without suspending, its result is returned directly
                // instead of suspending the caller.
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val scope = FlowScopeCoroutine(continuation, continuation.context)
                    scope.startUndispatchedOrReturn(scope) { block(this, collector) }
                }
            }
            1 -> {
                val items = source as Array<Any>
                for (item in items) {
                    collector.emit(item)
                }
            }
            2 -> {
                val item = source
                // Source is nullable, so a null source is emitted as a null value.
                collector.emit(item)
            }
            3 -> {
                val scopedCollector = ScopedFlowCollector(collector, coroutineContext)
                // The collector is released however the block ends.
                try {
                    val block = source as suspend ScopedFlowCollector.() -> Unit
                    block(scopedCollector)
                } finally {
                    scopedCollector.releaseIntercepted()
                }
            }
            else -> {
                val flows = source as Array<Flow<Any?>>
                InternalUtils.executeSuspending(
                    DispatchLambda2(flows, 7),
                    FlowDefaultLambda(3, null),
                    collector,
                    flows
                )
            }
        }
    }
}
