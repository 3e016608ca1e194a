package norrarix.ott.data.catalog.remote

import com.google.gson.reflect.TypeToken
import app.core.BackendConfig

/**
 * One page of a generic items-by-id read; returns the raw element list plus the reported
 * total. See [fetchAllByIdsPages].
 */
suspend fun SupabaseCatalogService.fetchByIdsPage(
    config: BackendConfig,
    path: String,
    query: String
): Pair<List<Any?>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    // Elements stay untyped, so callers must convert each row themselves.
    val listType = TypeToken.getParameterized(List::class.java, Any::class.java).type
    // A null parse becomes an empty list, which ends paging in fetchAllByIdsPages.
    return (gson.fromJson<List<Any?>>(body.text, listType) ?: emptyList()) to body.total
}
