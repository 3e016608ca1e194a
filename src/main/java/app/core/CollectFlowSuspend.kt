package app.core

class CollectFlowSuspend(
    private val flow: Flow2,
    private val collector: FlowCollectorSink,
) : suspend () -> Unit {
    /**
     * Returns only when flow.collect returns or throws.
     */
    override suspend operator fun invoke() {
        flow.collect(collector)
    }
}
