/*
 * Fetches one page of channel-source rows and returns them with the total row count the response
 * carries, or null when it carries none.
 */
package norrarix.ott.data.catalog.remote

import com.google.gson.reflect.TypeToken
import app.core.BackendConfig

/**
 * One page of channel sources, plus the total reported by the server.
 */
internal suspend fun SupabaseCatalogService.fetchChannelSourcesPage(
    config: BackendConfig,
    path: String,
    query: String
): Pair<List<SupaChannelSource>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    val type = TypeToken.getParameterized(List::class.java, SupaChannelSource::class.java).type
    // Gson returns null for an empty body, so this falls back to an empty list; the total passes
    // through unchanged.
    return (gson.fromJson<List<SupaChannelSource>>(body.text, type) ?: emptyList()) to body.total
}
