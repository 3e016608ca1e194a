package app.core

/** A backend that serves the live TV catalogue: packages, their channels and stream sources. */
interface CatalogSource {
    suspend fun syncIfNeeded(force: Boolean): SyncOutcome

    suspend fun getPackages(): List<CatalogPackage>

    suspend fun getChannels(packageId: String): List<CatalogChannel>

    suspend fun getAllChannels(): List<CatalogChannel>

    suspend fun getChannelSources(channelId: String): List<ChannelSource>

    suspend fun getAudioSources(): List<AudioSource>
}
