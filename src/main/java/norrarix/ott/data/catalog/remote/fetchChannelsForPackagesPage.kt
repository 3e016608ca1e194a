/*
 * Decodes one page of channel rows from a query run through executeWithFailover and pairs the list
 * with the reported total row count.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import com.google.gson.reflect.TypeToken

internal suspend fun SupabaseCatalogService.fetchChannelsForPackagesPage(
    config: BackendConfig,
    path: String,
    query: String,
): Pair<List<SupaChannel>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    val type = TypeToken.getParameterized(List::class.java, SupaChannel::class.java).type
    // If decoding gives null, an empty list is returned instead.
    val list = gson.fromJson<List<SupaChannel>>(body.text, type).orEmpty()
    return list to body.total
}
