/*
 * Suspends while emitting a null value through the owner collector.
 */
package app.core

suspend fun EmitContinuation10(owner: FlowMapCollector) {
    owner.emit(null)
}
