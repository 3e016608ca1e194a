/*
 * Wraps a flow and its collector as a suspend lambda that collects the flow into that collector
 * when invoked.
 */
package app.core

import kotlinx.coroutines.flow.Flow

class CollectFlowSuspend(
    private val flow: Flow<Any?>,
    private val collector: kotlinx.coroutines.flow.FlowCollector<Any?>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        flow.collect(collector)
    }
}
