/*
 * Records the resumed value, marks labelBits, then delegates to owner.getAllChannels() and returns
 * its result.
 */
package app.core

import java.io.Serializable
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource

internal class SupabaseChannelsContinuation(private val owner: SupabaseCatalogSource) {
    private var result: Any? = null
    private var labelBits = 0
    private var catalog: SupabaseCatalogSource? = null
    private var cacheKey: Serializable? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Or-ing Int.MIN_VALUE sets only the top bit, so labelBits turns negative and its other
        // bits stay unchanged.
        labelBits = labelBits or Int.MIN_VALUE
        return owner.getAllChannels()
    }
}
