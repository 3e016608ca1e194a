/*
 * Sits in front of a downstream collector and drops values whose selected key matches the last
 * forwarded key.
 */
package app.core

// Forwards a value only when its key differs from the key of the previously forwarded value.
internal class FlowMapCollector<T>(
    val options: TransformedFlow<*, T>,
    val previous: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    val downstream: ValueCollector2<T>,
) : ValueCollector2<T> {
    override suspend fun emit(value: T) {
        val key = options.keySelector(value)
        @Suppress("UNCHECKED_CAST")
        if (previous.element !== InternalUtils.nullSentinel && options.areEquivalent(
                previous.element as T,
                key,
            )
        ) {
            return
        }
        // The key is stored, not the value, so the next comparison is made key against key.
        previous.element = key
        downstream.emit(value)
    }
}
