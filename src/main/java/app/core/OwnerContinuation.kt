/*
 * Continuation for PrimeArSubProvider.extractVideoLinks: when resumed it stores the result, sets
 * the sign bit of label and calls extractVideoLinks on owner again, passing null for the string
 * and query and itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class OwnerContinuation
    (owner: PrimeArSubProvider, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var query: EpisodeQuery? = null
    var result: Result<Any?> = Result.success(null)
    var label = 0
    val owner: PrimeArSubProvider = owner

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val extractVideoLinks = PrimeArSubProvider::extractVideoLinks as (PrimeArSubProvider, String?, EpisodeQuery?, Continuation<Any?>) -> Any?
        return extractVideoLinks(owner, null, null, this)
    }
}
