/*
 * Purges cached packages, channels, channel sources, audio sources and metadata of every backend
 * except keepBackendId.
 */
package app.core

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource

class DeleteOtherBackendsAction2(
    private val source: SupabaseCatalogSource,
    private val keepBackendId: String,
)  {

    suspend operator fun invoke() {
        val dao = source.dao
        // The deletes run one after another, and an exception stops the remaining ones.
        dao.deletePackagesForOtherBackends(keepBackendId)
        dao.deleteChannelsForOtherBackends(keepBackendId)
        dao.deleteChannelSourcesForOtherBackends(keepBackendId)
        dao.deleteAudioSourcesForOtherBackends(keepBackendId)
        dao.deleteMetaForOtherBackends(keepBackendId)
    }
}
