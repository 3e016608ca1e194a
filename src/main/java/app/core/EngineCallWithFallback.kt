/*
 * Runs block inside the repository's withFallbackTimeout and turns any thrown error into a
 * FetchError carrying its message, or "<operation> failed", plus true. Either result is then
 * passed through normalizeResult.
 */
package app.core

import norrarix.ott.data.remote.engine.EngineRepository
import kotlinx.coroutines.CoroutineScope

class EngineCallWithFallback(
    private val repository: EngineRepository,
    private val operation: String,
    private val block: suspend CoroutineScope.() -> FetchResult,
) {
    suspend operator fun invoke(scope: CoroutineScope): FetchResult {
        val fetchResult = runCatching {
            repository.withFallbackTimeout { block(scope) }
        }.fold(
            onSuccess = { it },
            onFailure = { error: Throwable -> FetchError(error.message ?: "$operation failed", true) },
        )
        return repository.normalizeResult(fetchResult, operation)
    }
}
