package app.core

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/** Skips the first [count] values, counted in [skipped], and forwards the rest to [downstream]. */
internal class TakeFlowCollector<T>(
    private val skipped: Ref.IntRef,
    private val count: Int,
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The count lives in a shared Ref; with count 2, values a, b, c forward only c.
        if (skipped.element < count) {
            skipped.element++
            return
        }
        downstream.emit(value)
    }
}
