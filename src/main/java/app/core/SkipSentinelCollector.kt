/*
 * Handles each box from an upstream: an ordinary value is remembered in last, and a FailureMarker
 * signals close.
 */
package app.core

import kotlin.jvm.internal.Ref

class SkipSentinelCollector(
    private val last: Ref.ObjectRef<Any?>,
    private val collector: ValueCollector2<Any?>,
) {
    suspend operator fun invoke(box: ResultBox<Any?>) {
        val value = box.value
        val isFailure = value is FailureMarker
        if (!isFailure) {
            last.element = value
        }
        // On close, rethrow the failure or flush the last value, then mark the stream done.
        if (isFailure) {
            val error = ResultBox.exceptionOrNull(value)
            if (error != null) {
                throw error
            }
            val lastEmitted = last.element
            if (lastEmitted != null) {
                // nullSentinel is turned back into null before emitting, and a remembered value of
                // null emits nothing.
                val output = if (lastEmitted == InternalUtils.nullSentinel) null else lastEmitted
                collector.emit(output)
            }
            last.element = InternalUtils.doneSentinel
        }
    }
}
