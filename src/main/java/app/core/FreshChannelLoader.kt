package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import androidx.room.withTransaction

/**
 * Fetches the live channels for the account, processes them inside a
 * database call, then marks the catalog's channels fresh and records
 * their ids.
 */
class FreshChannelLoader(private val catalogSource: XtreamCatalogSource) {

    /**
     * Channels are fetched before the database call. Freshness is recorded only after UU.a
     * returns, so an exception marks nothing fresh. Channels without a channelId are not recorded.
     */
    suspend fun load() {
        val allLive = catalogSource.withAccount { account ->
            CatalogStats().getLiveChannels(account)
        }
        val db = catalogSource.db
        db.withTransaction {
            allLive.forEach { channel -> FetchAndPersistBlock(xtreamCatalogSource = catalogSource, channel) }
        }
        catalogSource.allChannelsFresh = true
        catalogSource.freshPackageIds.addAll(allLive.mapNotNull { it.channelId })
    }
}
