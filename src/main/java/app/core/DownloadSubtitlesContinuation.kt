/*
 * Keeps the resume state for a suspended fetchDownloadSubtitles call. When resumed, it stores the
 * result, sets the sign bit of stateLabel and calls that method again with fixed arguments and
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.presentation.details.TvDetailViewModel

internal class DownloadSubtitlesContinuation(
    val viewModel: TvDetailViewModel,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion){
    var result: Any? = null
    var stateLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        stateLabel = this.stateLabel or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        val fetchDownloadSubtitles = TvDetailViewModel::fetchDownloadSubtitles as (TvDetailViewModel, Int, Int?, Int?, Continuation<Any?>) -> Any?
        return fetchDownloadSubtitles(viewModel, 0, null, null, this)
    }

}
