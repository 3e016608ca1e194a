/*
 * Records the resumed result, sets label's sign bit, then emits null to the collector and returns
 * emit's result.
 */
package app.core

import kotlinx.coroutines.flow.FlowCollector

class EmitContinuation5(
    private val collector: FlowCollector<Any?>,
) {
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return collector.emit(null)
    }
}
