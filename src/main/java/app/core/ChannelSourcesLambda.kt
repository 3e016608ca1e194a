/*
 * Captures a backend config and channel id; run() later fetches that channel's sources through the
 * catalog service.
 */
package app.core

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource

class ChannelSourcesLambda(private val source: SupabaseCatalogSource, private val ref: BackendConfig, private val channelId: String) {
    suspend fun run(): Any? = source.service.fetchChannelSources(ref, channelId)
}
