/*
 * Suspending task that reads the service from the catalog source and returns its audio sources for
 * the stored config and content ID; the TaskScope argument is not used.
 */
package app.core

import norrarix.ott.data.catalog.remote.SupabaseCatalogService
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource

/** Fetches the audio sources for [contentId] through the catalog source's service. */
class AudioSourcesFetcher(
    private val source: SupabaseCatalogSource,
    private val config: BackendConfig,
    private val contentId: String,
) : suspend (TaskScope) -> Any? {
    override suspend fun invoke(scope: TaskScope): Any? {
        val service: SupabaseCatalogService = source.service
        return service.fetchAudioSources(config, contentId)
    }
}
