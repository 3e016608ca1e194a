/*
 * Forwards each value downstream; any throwable from that emit is stored in the shared ref, then
 * rethrown unchanged.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ExceptionCapturingCollector(
    val downstream: FlowCollector<Any?>,
    val ref: Ref.ObjectRef<Throwable?>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        try {
            downstream.emit(value)
        } catch (e: Throwable) {
            ref.element = e
            throw e
        }
    }
}
