/*
 * Works as an invocable use case that asks the catalog source's service for audio sources, using
 * the backend config.
 */
package app.core

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource

internal class FetchAudioSource(
    private val localSource: SupabaseCatalogSource,
    private val backendConfig: BackendConfig
) {
    suspend operator fun invoke() = localSource.service.fetchAudioSources(backendConfig, null)
}
