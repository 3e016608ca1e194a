/*
 * Runs a transform after an upstream flow ends. On failure, runTransformSafely gets the caught
 * throwable, which is then rethrown. On success, the transform gets a null cause on a
 * ScopedFlowCollector.
 */
package app.core

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow

class CatchingFlow(
    private val upstream: Flow<Any?>,
    private val transform: suspend (ValueCollector2, Throwable?) -> Unit
) : Flow<Any?> {
    override suspend fun collect(collector: ValueCollector2) {
        try {
            upstream.collect(collector)
        } catch (caughtEx: Throwable) {
            runTransformSafely(SuppressedWrapper(caughtEx), transform, caughtEx)
            throw caughtEx
        }
        // Normal completion: run the transform with no cause on a scoped collector.
        val scoped = ScopedFlowCollector(collector, coroutineContext)
        try {
            transform(scoped, null)
        } finally {
            // Released even if the transform throws.
            scoped.releaseIntercepted()
        }
    }
}
