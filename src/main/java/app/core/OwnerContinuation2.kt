/*
 * Continuation for the provider's resolveEpisodeLinks suspend call: it stores each resumed result
 * and calls that method again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class OwnerContinuation2(
    private val owner: Prime4UProvider,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var frame: EpisodeQuery? = null
    var result: Result<Any?>? = null
    var stateFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the highest bit of stateFlags on every resume and leaves the lower bits unchanged.
        stateFlags = stateFlags or Int.MIN_VALUE
        val resolveEpisodeLinks = Prime4UProvider::resolveEpisodeLinks as (Prime4UProvider, String?, EpisodeQuery?, Continuation<Any?>) -> Any?
        return resolveEpisodeLinks(owner, null, null, this)
    }
}
