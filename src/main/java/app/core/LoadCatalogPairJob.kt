/*
 * Starts the catalog load and, when a query is given, a query load as concurrent jobs in the
 * caller's scope, then waits for both. The second element of the pair is null when there is no
 * query.
 */
package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import kotlinx.coroutines.CoroutineScope

class LoadCatalogPairJob(
    private val query: String?,
    private val categories: List<*>,
    private val catalogSource: XtreamCatalogSource,
    private val filter: XtreamCredentials,
) : suspend (CoroutineScope) -> Pair<Any?, List<*>?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<Any?, List<*>?> {
        val catJob = CoroutineLauncher.async(scope, null, LoadCatalogJob(catalogSource, categories, filter), 3)
        val vodJob =
            query?.let { q ->
                CoroutineLauncher.async(scope, null, LoadQueryJob(q, categories, catalogSource, filter), 3)
            }
        // The catalog job is awaited first, but both jobs are already running, so the total wait
        // is bounded by the slower one.
        return catJob.await() to (vodJob?.await() as List<*>?)
    }
}
