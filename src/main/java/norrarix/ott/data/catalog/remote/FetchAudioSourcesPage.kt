package norrarix.ott.data.catalog.remote

import com.google.gson.reflect.TypeToken
import app.core.BackendConfig

/**
 * One page of audio sources, plus the total reported by the server.
 */
suspend fun SupabaseCatalogService.fetchAudioSourcesPage(
    config: BackendConfig,
    path: String,
    query: String
): Pair<List<SupaAudioSource>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    // Passing the element type keeps Gson from building generic maps in place of SupaAudioSource
    // objects.
    val type = TypeToken.getParameterized(List::class.java, SupaAudioSource::class.java).type
    // A null parse result becomes an empty list; the total may still be null.
    return (gson.fromJson<List<SupaAudioSource>>(body.text, type) ?: emptyList()) to body.total
}
