/*
 * Resumes SupabaseCatalogSource.getPackages after a suspension. Kotlin's coroutine machinery calls
 * invokeSuspend with the outcome, which stores it, flags the label and restarts getPackages with
 * this same object so it continues from its saved step. The suppress annotation lets the file
 * extend the library-internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource
import norrarix.ott.data.local.dao.CatalogDao

/**
 * Continuation for SupabaseCatalogSource.getPackages.
 */
internal class GetPackagesContinuation2(
    val source: SupabaseCatalogSource,
    continuation: Continuation<Any?>
) : ContinuationImpl(continuation) {

    var supabaseSource: SupabaseCatalogSource? = null

    var catalogDao: CatalogDao? = null

    var result: Result<Any?> = Result.success(null)

    var stateLabel: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORing in Int.MIN_VALUE sets only the sign bit and keeps the saved step in the lower
        // bits.
        stateLabel = stateLabel or Int.MIN_VALUE

        // Re-enter getPackages with this continuation to resume its state machine
        val getPackages: suspend SupabaseCatalogSource.() -> Any? = SupabaseCatalogSource::getPackages
        return getPackages.startCoroutineUninterceptedOrReturn(source, this)
    }
}
