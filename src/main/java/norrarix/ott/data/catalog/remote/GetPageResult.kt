/*
 * Fetches one page and decodes it into a list of any element type, paired with the reported total.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import com.google.gson.reflect.TypeToken

internal suspend inline fun <reified T> SupabaseCatalogService.getPageResult(
    config: BackendConfig,
    path: String,
    query: String,
): Pair<List<T>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    // T is reified, so its class can be read here to build the List<T> type.
    val type = TypeToken.getParameterized(List::class.java, T::class.java).type
    return (gson.fromJson<List<T>>(body.text, type) ?: emptyList()) to body.total
}
