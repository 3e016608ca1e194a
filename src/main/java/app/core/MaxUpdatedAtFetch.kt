/*
 * Fetches the maximum updated-at value for channel_sources through the source's service.
 */
package app.core

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource

class MaxUpdatedAtFetch(
    val source: SupabaseCatalogSource,
    val query: BackendConfig,
){
    suspend fun fetch() = source.service.fetchMaxUpdatedAt(
        query,
        "channel_sources",
    )
}
