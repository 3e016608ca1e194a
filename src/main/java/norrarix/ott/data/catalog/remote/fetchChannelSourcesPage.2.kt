/*
 * Fetches one page of channel-source rows and returns them with the total row count the response
 * carries, or null when it carries none.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import com.google.gson.reflect.TypeToken

internal suspend fun SupabaseCatalogService.fetchChannelSourcesPage(config: BackendConfig, path: String, query: String):
    Pair<List<SupaChannelSource>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    val type = TypeToken.getParameterized(List::class.java, SupaChannelSource::class.java).type
    // A body that decodes to null gives an empty list.
    val list = gson.fromJson<List<SupaChannelSource>>(body.text, type).orEmpty()
    return list to body.total
}
