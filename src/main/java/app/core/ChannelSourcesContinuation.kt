@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource
import norrarix.ott.data.local.dao.CatalogDao

/**
 * Frame holding state while getChannelSources is suspended.
 */
internal class ChannelSourcesContinuation(
    private val scope: SupabaseCatalogSource,
    continuation: Continuation<Any?>,
) : ContinuationImpl(continuation) {

    var source: SupabaseCatalogSource? = null
    var channelId: String? = null
    var dao: CatalogDao? = null

    var result: Any? = null

    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumption, so getChannelSources continues from label instead of
        // restarting.
        this.label = this.label or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        val getChannelSources = SupabaseCatalogSource::getChannelSources as (SupabaseCatalogSource, String?, Continuation<Any?>) -> Any?
        return getChannelSources(scope, null, this)
    }
}
