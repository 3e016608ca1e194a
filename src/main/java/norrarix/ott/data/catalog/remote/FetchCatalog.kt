/*
 * Reads the whole catalogue, or the rows changed since a watermark, in parallel and nests each
 * channel's sources under it.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Packages, channels (with their sources) and audio sources of one backend. */
data class SupaCatalog(
    val packages: List<SupaPackage>,
    val channels: List<SupaChannel>,
    val audioSources: List<SupaAudioSource>,
)

suspend fun SupabaseCatalogService.fetchCatalog(config: BackendConfig): SupaCatalog = coroutineScope {
    val packages = async { fetchPackages(config, null) }
    val channels = async { fetchChannels(config, null) }
    val sources = async { fetchChannelSources(config, null) }
    val audio = async { fetchAudioSources(config, null) }
    SupaCatalog(packages.await(), nestSources(channels.await(), sources.await()), audio.await())
}

/**
 * Rows updated after [since]. Each changed channel carries its current sources, read by channel
 * id, so sources removed on the server disappear with the channel's next change.
 */
suspend fun SupabaseCatalogService.fetchDelta(config: BackendConfig, since: String): SupaCatalog = coroutineScope {
    val packages = async { fetchPackages(config, since) }
    val audio = async { fetchAudioSources(config, since) }
    val channels = fetchChannels(config, since)
    val sources = fetchChannelSourcesForChannels(config, channels.filter { !it.isDeleted }.map { it.id })
    SupaCatalog(packages.await(), nestSources(channels, sources), audio.await())
}

private fun nestSources(channels: List<SupaChannel>, sources: List<SupaChannelSource>): List<SupaChannel> {
    val byChannel = sources.groupBy { it.channelId }
    return channels.map { it.copy(sources = byChannel[it.id].orEmpty()) }
}
