package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import app.core.Ah
import app.core.SN

class LoadCatalogPairJob(
    private val query: String?,
    private val categories: List<*>,
    private val catalogSource: XtreamCatalogSource,
    private val filter: XtreamCredentials,
) : suspend (Ah) -> Pair<Any?, List<*>?> {
    override suspend fun invoke(scope: Ah): Pair<Any?, List<*>?> {
        // Both jobs are started before either result is read, so they can overlap. When query is
        // null the second job is never started and the pair's second element is null.
        val catJob = SN.c(scope, null, LoadCatalogJob(catalogSource, categories, filter), 3)
        val vodJob =
            query?.let { q ->
                SN.c(scope, null, LoadQueryJob(q, categories, catalogSource, filter), 3)
            }
        return catJob.x() to (vodJob?.x() as List<*>?)
    }
}
