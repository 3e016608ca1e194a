/*
 * Converts backend catalogue rows into local database entities, and entities back into domain
 * channels. Each entity mapper stamps the given backendId, so every stored row records which
 * backend it came from. The mappers also turn nullable text fields into empty strings before
 * storing. toCatalogChannel goes the other way and leaves out the backendId and updatedAt.
 */
package app.core

import norrarix.ott.data.catalog.remote.SupaAudioSource
import norrarix.ott.data.catalog.remote.SupaChannel
import norrarix.ott.data.catalog.remote.SupaChannelSource
import norrarix.ott.data.catalog.remote.SupaPackage
import norrarix.ott.data.local.entity.CatalogAudioSourceEntity
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogChannelSourceEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity

/** Maps catalogue rows fetched from the backend to the local entities, tagged with [backendId]. */
object CatalogMapper {
    /**
     * A null description or logo becomes an empty string; the id, active flag, order and timestamp
     * pass through as given.
     */
    fun pkg(p: SupaPackage, backendId: String): CatalogPackageEntity = CatalogPackageEntity(
        backendId = backendId,
        id = p.id,
        name = p.name,
        description = p.description.orEmpty(),
        logoUrl = p.logoUrl.orEmpty(),
        isActive = p.isActive,
        sortOrder = p.sortOrder,
        updatedAt = p.updatedAt,
    )

    /**
     * A missing logo, stream URL, stream key or category is stored as an empty string. For
     * example, a row with no m3u8Url keeps an empty m3u8Url rather than null.
     */
    fun channel(c: SupaChannel, backendId: String): CatalogChannelEntity = CatalogChannelEntity(
        backendId = backendId,
        id = c.id,
        packageId = c.packageId,
        name = c.name,
        logoUrl = c.logoUrl.orEmpty(),
        m3u8Url = c.m3u8Url.orEmpty(),
        streamKey = c.streamKey.orEmpty(),
        category = c.category.orEmpty(),
        channelNumber = c.channelNumber,
        sortOrder = c.sortOrder,
        isActive = c.isActive,
        updatedAt = c.updatedAt,
    )

    /** [channelId] wins over the row's own channel id, for sources nested under a channel. */
    fun channelSource(channelId: String, s: SupaChannelSource, backendId: String): CatalogChannelSourceEntity =
        CatalogChannelSourceEntity(
            backendId = backendId,
            id = s.id,
            channelId = channelId.ifBlank { s.channelId },
            name = s.name,
            url = s.url,
            userAgent = s.userAgent,
            referrer = s.referrer,
            drmScheme = s.drmScheme,
            drmLicenseUrl = s.drmLicenseUrl,
            sortOrder = s.sortOrder,
            isActive = s.isActive,
            updatedAt = s.updatedAt,
        )

    /**
     * Only language is defaulted to empty; url, name and the other fields are copied unchanged.
     */
    fun audioSource(a: SupaAudioSource, backendId: String): CatalogAudioSourceEntity = CatalogAudioSourceEntity(
        backendId = backendId,
        id = a.id,
        name = a.name,
        url = a.url,
        language = a.language.orEmpty(),
        isActive = a.isActive,
        sortOrder = a.sortOrder,
        updatedAt = a.updatedAt,
    )

    /**
     * Entity to domain: backendId and updatedAt are dropped, so the channel keeps only its id to
     * tell it apart.
     */
    fun toCatalogChannel(e: CatalogChannelEntity): CatalogChannel = CatalogChannel(
        id = e.id,
        packageId = e.packageId,
        name = e.name,
        logoUrl = e.logoUrl,
        m3u8Url = e.m3u8Url,
        streamKey = e.streamKey,
        category = e.category,
        channelNumber = e.channelNumber,
        sortOrder = e.sortOrder,
        isActive = e.isActive,
    )
}
