/*
 * Resumes a suspended XtreamCatalogSource.pruneOtherBackends call. invokeSuspend stores the resume
 * result, sets the sign bit of label, and calls pruneOtherBackends again with this same object as
 * its continuation, so the call carries on from its saved label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource

internal class PruneContinuation(val source: XtreamCatalogSource, completion: Continuation<Any?>?): ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val pruneOtherBackends = XtreamCatalogSource::pruneOtherBackends as (XtreamCatalogSource, Continuation<Any?>) -> Any?
        return pruneOtherBackends(source, this)
    }

}
