/*
 * Collects the flow into the given collector after wrapping it in FlowCollectorWrapper with 0.
 */
package app.core

class FlowCollectorLauncher(
    private val flow: Flow5,
) {
    suspend fun collectTo(
        collector: FlowCollector3,
    ): Unit = flow.collect(
        collector = FlowCollectorWrapper(collector, 0),
    )
}
