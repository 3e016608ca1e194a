/*
 * Creates, cancels and checks coroutine scopes through the context element stored under JobKeys.
 * createScope makes sure that element exists, so scopes it returns never hit cancelScope's
 * missing-job error.
 */
package app.core

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Job

object CoroutineScopes {
    fun createScope(context: CoroutineContext): CoroutineScope2 {
        val scopeContext = if (context.get(JobKeys) != null) {
            context
        } else {
            context.plus(CommonUtils.create())
        }
        return CoroutineScope2(scopeContext)
    }

    fun cancelScope(scope: CoroutineContextOwner, e: CancellationException?) {
        val job = scope.coroutineContext.get(JobKeys) as Job?
        if (job == null) {
            throw IllegalStateException(("Scope cannot be cancelled because it does not have a job: " + scope).toString())
        }
        job.cancel(e)
    }

    /**
     * Runs block in a ScopeCoroutine tied to the caller's continuation. The coroutine is started
     * undispatched on the current thread, and its immediate result or suspend marker is returned
     * directly.
     */
    suspend fun <R> runCoroutineScope(block: Function2<Any?, Any?, Any?>): R =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            val coroutine = ScopeCoroutine(continuation, continuation.context)
            CoroutineLauncher.startUndispatched(coroutine, coroutine, block)
        }

    fun isScopeActive(scope: CoroutineContextOwner): Boolean {
        val job = scope.coroutineContext.get(JobKeys) as Job?
        return job == null || job.isActive
    }
}
