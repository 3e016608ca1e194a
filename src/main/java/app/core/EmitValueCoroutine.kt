/*
 * Suspends while the collector handles the emitted value, then returns.
 */
package app.core

import kotlinx.coroutines.flow.FlowCollector

/** Forwards [value] to [collector]. */
private suspend fun <T> EmitValueCoroutine(collector: FlowCollector<T>, value: T) {
    collector.emit(value)
}
