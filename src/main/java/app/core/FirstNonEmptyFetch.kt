/*
 * Starts one fetch per engine at once, then awaits the results in list order and returns the first
 * success that has streams, or null if none does. An earlier engine always wins, even if a later
 * one finishes first. Pending fetches are cancelled once a result is chosen.
 */
package app.core

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import norrarix.ott.data.remote.engine.EngineRepository

suspend fun CoroutineScope.firstNonEmptyFetch(
    repository: EngineRepository,
    engines: List<String>,
    block: suspend (TRestAdapterService) -> List<StreamModel>
): FetchResult? {
    // Each fetch is launched here, before any await, so all engines run in parallel. Each is
    // paired with its name for logging.
    val deferreds = engines.map { engineName ->
        engineName to async { repository.fetchFromEngine(engineName, block) }
    }

    return try {
        for ((engineName, deferred) in deferreds) {
            when (val result = deferred.await()) {
                is StreamsSuccess -> {
                    if (result.streams.isNotEmpty()) {
                        return result
                    }
                }
                is FetchError -> {
                    Log.d("EngineRepository", "✗ $engineName -> Error, try next")
                }
                is FetchComingSoon -> {
                    Log.d("EngineRepository", "✗ $engineName -> Empty, try next")
                }
            }
        }
        null
    } finally {
        // Runs on return, after the loop ends, or on an exception, so no fetch outlives the call.
        deferreds.forEach { (_, deferred) -> deferred.cancel() }
    }
}
