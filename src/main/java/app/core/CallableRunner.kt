/*
 * Runs a Callable and passes its outcome to a continuation: a returned value resumes it normally,
 * and any thrown Throwable resumes it exceptionally.
 */
package app.core

import java.util.concurrent.Callable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CallableRunner<T>(
    private val callable: Callable<T>,
    private val continuation: Continuation<T>
) {
    suspend fun run() {
        runCatching { callable.call() }
            .onSuccess { continuation.resume(it) }
            .onFailure { continuation.resumeWithException(it) }
    }
}
