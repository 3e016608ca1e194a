/*
 * Continuation for the suspending UserPlaylistCatalogSource.syncIfNeeded. It holds the values that
 * call keeps across suspension points and calls back into it when resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource

internal class PlaylistSyncContinuation(
    private val source: UserPlaylistCatalogSource,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    // Fields the state machine stashes across suspends.
    var tempLock: kotlinx.coroutines.sync.Mutex? = null
    var tempFlag: Boolean = false
    var tempValue: Any? = null
    var tempSource: UserPlaylistCatalogSource? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks the next call as resuming this continuation's existing state
        // rather than starting a new sync.
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation so it resumes its own state machine.
        @Suppress("UNCHECKED_CAST")
        val syncIfNeeded = UserPlaylistCatalogSource::syncIfNeeded as (UserPlaylistCatalogSource, Boolean, Continuation<Any?>) -> Any?
        return syncIfNeeded(source, false, this)
    }
}
