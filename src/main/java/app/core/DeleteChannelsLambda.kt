package app.core

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource

/** Deletes the given channels of a catalog from the local database. */
class DeleteChannelsLambda(
    private val source: SupabaseCatalogSource,
    private val catalogId: String,
) {
    suspend operator fun invoke(channelIds: List<String>) {
        // Each call passes this lambda's catalog id along with the given channel ids.
        source.dao.deleteChannels(catalogId, channelIds)
    }
}
