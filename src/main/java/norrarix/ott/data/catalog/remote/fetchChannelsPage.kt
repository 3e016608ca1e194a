/*
 * Fetches one page of channel rows and returns them with the response's total row count, or null
 * when none is reported.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import com.google.gson.reflect.TypeToken

internal suspend fun SupabaseCatalogService.fetchChannelsPage(config: BackendConfig, path: String, query: String):
    Pair<List<SupaChannel>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    val type = TypeToken.getParameterized(List::class.java, SupaChannel::class.java).type
    // A null decode becomes an empty list.
    val list = gson.fromJson<List<SupaChannel>>(body.text, type).orEmpty()
    return list to body.total
}
