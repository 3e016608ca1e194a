package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource

/** Replaces only one package's channels while keeping neighboring packages available. */
class ReplaceXtreamChannels(
    val source: XtreamCatalogSource,
    val packageId: String,
    val channels: List<XtreamStream>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Delete runs before upsert, so channels missing from the new list are removed for this
        // package.
        source.dao.deleteChannelsForPackage("xtream", packageId)
        source.dao.upsertChannels(
            source.toEntities(channels) { packageId },
        )
    }
}
