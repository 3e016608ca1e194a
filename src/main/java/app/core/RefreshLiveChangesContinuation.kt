/*
 * Holds the saved locals and progress label for XtreamCatalogSource.refreshLiveChanges while that
 * function is suspended. On resumption, invokeSuspend stores the result, sets the label's high bit
 * and calls refreshLiveChanges again with this object. refreshLiveChanges reads these fields back
 * to continue from where it stopped.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource

internal class RefreshLiveChangesContinuation(
    private val source: XtreamCatalogSource,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var sourceRef: XtreamCatalogSource? = null
    var categoryId: String? = null
    var liveCategory: XtreamCategory? = null
    var channels: List<Any?>? = null
    var tempResult: Any? = null
    var epgEntries: List<Any?>? = null
    var mergedChannels: ArrayList<Any?>? = null
    var startTime: Long = 0L
    var endTime: Long = 0L
    var index: Int = 0
    var result: Any? = null
    var stateIndex: Int = 0 // suspend state label

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // High bit marks the call as a resumption.
        stateIndex = (stateIndex or Int.MIN_VALUE)
        val refreshLiveChanges = XtreamCatalogSource::refreshLiveChanges as (XtreamCatalogSource, String?, Continuation<Any?>) -> Any?
        return refreshLiveChanges(source, null, this)
    }
}
