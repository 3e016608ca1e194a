/*
 * Holds the suspended state of one LiveTvCatalogRepository.syncIfNeeded call. When resumed, it
 * calls that function again with false and itself, so it can continue from the step recorded in
 * label. Visibility errors are suppressed because it extends the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.data.catalog.LiveTvCatalogRepository

/**
 * Continuation state of [LiveTvCatalogRepository.syncIfNeeded].
 */
internal class SyncIfNeededContinuation(
    val repository: LiveTvCatalogRepository,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    
    var isRunning: Boolean = false
    var label: Int = 0
    var syncResult: CatalogSource? = null
    var result: Any? = null
    var syncKey: String? = null
    var cachedRepository: LiveTvCatalogRepository? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the resumption outcome for syncIfNeeded to read.
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        val syncIfNeeded = LiveTvCatalogRepository::syncIfNeeded as (LiveTvCatalogRepository, Boolean, Continuation<Any?>) -> Any?
        return syncIfNeeded(repository, false, this)
    }
}
