package app.core

import kotlin.jvm.internal.Ref

class ExceptionCapturingCollector(
    val downstream: ValueCollector2<Any?>,
    val ref: Ref.ObjectRef<Throwable?>,
) : ValueCollector2<Any?> {

    override suspend fun emit(value: Any?) {
        try {
            downstream.emit(value)
        } catch (e: Throwable) {
            // Stores the downstream failure in ref and rethrows it unchanged, with a later failure
            // overwriting an earlier one.
            ref.element = e
            throw e
        }
    }
}
