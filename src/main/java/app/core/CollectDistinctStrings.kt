/*
 * Launches one fetch per path on the CoroutineScope, awaits them all, then puts the query's name first.
 * Because distinctBy keeps the first occurrence, the name wins over any fetched value with the
 * same key.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Fetches a value for each path concurrently, then returns those values together with the
 * query's name, trimmed, without blanks and distinct by their normalised key.
 */
class CollectDistinctStrings(
    private val paths: Array<String>,
    private val databaseQuery: EpisodeQuery,
    private val performanceMonitoringProvider: TitleFetcher
) : suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope): List<String> {
        // All fetches are started before any is awaited, so they run concurrently.
        val pending: MutableList<Deferred<*>> = ArrayList(paths.size)
        for (path in paths) {
            pending.add(
                CoroutineLauncher.startAsync(
                    scope, null,
                    FetchRunner(
                        performanceMonitoringProvider,
                        databaseQuery, path
                    ), 3
                )
            )
        }

        // Awaiting in path order keeps results in path order, whatever order the fetches finish
        // in.
        val fetched = pending.map { it.await() as String? }

        // For example, name "Show" and fetched [" Show ", null, "  "] trim to "Show", null and "",
        // so the result is ["Show"].
        return (listOf(databaseQuery.name) + fetched)
            .mapNotNull { it?.trim()?.takeIf { value -> value.isNotEmpty() } }
            .distinctBy { normalizeKey(it) }
    }
}
