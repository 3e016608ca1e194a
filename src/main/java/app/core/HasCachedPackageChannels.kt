/*
 * Reports whether the local DAO already holds any "xtream" channels stored for the given category.
 */
package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource

internal class HasCachedPackageChannels(
    private val source: XtreamCatalogSource,
    private val categoryId: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        source.dao.getChannelsForPackage("xtream", categoryId).isNotEmpty()
}
