package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The flow behind `distinctUntilChanged`: a [Flow] that forwards a value
 * only when it is not equivalent to the previously emitted one.
 */
class TransformedFlow(
    val source: Flow<Any?>,
    val areEquivalent: (Any?, Any?) -> Boolean,
) : Flow<Any?> {
    val keySelector: (Any?) -> Any? = FlowSupportKt.IDENTITY_SELECTOR

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // This holder is created per collect call and starts at a sentinel rather than null, so
        // every collector forwards its first value, even null.
        val last = Ref.ObjectRef<Any?>()
        last.element = InternalUtils.nullSentinel
        source.collect(DistinctFlowMapCollector(this, last, collector))
    }
}
