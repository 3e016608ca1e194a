/*
 * Suspending task that reads the service from the catalog source and returns its audio sources for
 * the stored config and content ID; the CoroutineScope argument is not used.
 */
package app.core

import norrarix.ott.data.catalog.remote.SupabaseCatalogService
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource
import kotlinx.coroutines.CoroutineScope

/** Fetches the audio sources for [contentId] through the catalog source's service. */
class AudioSourcesFetcher(
    private val source: SupabaseCatalogSource,
    private val config: BackendConfig,
    private val contentId: String,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val service: SupabaseCatalogService = source.service
        return service.fetchAudioSources(config, contentId)
    }
}
