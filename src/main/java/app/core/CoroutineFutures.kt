package app.core

import kotlin.coroutines.CoroutineContext

// Runs block in a new coroutine and exposes its outcome as a ListenableFuture.
fun launchFuture(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): ListenableFuture<Any?> {
    // DEFAULT schedules the block at once rather than when the future is first read.
    val start = CoroutineStart.DEFAULT
    return CompletableFutures.getFuture(FutureCoroutine(context, start, block, 2))
}
