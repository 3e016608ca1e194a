package app.core

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

class FlowOperator(
    val upstream: Flow,
    val block: suspend (Any?) -> Any?,
    val mode: Int = 0
) : Flow {
    // The mode selects which operator is applied to the upstream flow.
    override suspend fun collect(collector: FlowCollector) {
        when (mode) {
            0 -> {
                // Run the block against a context-bound collector before collecting upstream.
                val boundCollector = ContextBoundCollector(collector, coroutineContext)
                // If block throws, the bound collector is still released, but upstream is never
                // collected.
                try {
                    block(boundCollector)
                } finally {
                    boundCollector.releaseIntercepted()
                }
                upstream.collect(collector)
            }
            1 -> {
                // A fresh flag is made for each collect call, so every new collection starts with
                // it unset.
                val flag = Ref.BooleanRef()
                upstream.collect(FlaggedCollector(flag, collector, block))
            }
            2 -> {
                val trigger = ForwardingCollector(block, collector)
                try {
                    upstream.collect(trigger)
                } catch (e: FlowAbortException) {
                    // Only the abort raised by this collector ends the flow quietly.
                    if (e.owner !== trigger) throw e
                }
            }
            else -> {
                upstream.collect(ForwardingCollector(collector, block))
            }
        }
    }
}
