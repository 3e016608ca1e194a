/*
 * Suspend block, run with a CoroutineScope receiver, that requests focus on one of several
 * FocusRequesters at most once. invoke builds a fresh copy through create, which keeps the
 * captured states and stores the scope, and then runs that copy at once; the block never suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class FocusRequestLambda7(
    val focusRequested: MutableState<Boolean>,
    val requesters: Array<FocusRequester>,
    val requesterIndex: MutableState<Int>,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    var scope: CoroutineScope? = null


    fun run() {
        // The flag is set before the request, so a request that throws is not tried again, even
        // when the index falls outside requesters.
        if (!focusRequested.value) {
            focusRequested.value = true
            // Помилка запиту фокусу ігнорується.
            runCatching { requesters[requesterIndex.value].requestFocus() }
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return run()
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = FocusRequestLambda7(focusRequested, requesters, requesterIndex,completion as Continuation<Any?>).apply {
            scope = value as CoroutineScope
        }
        return lambda
    }

    override fun invoke(value: Any?, completion: Any?): Any? {

        return (create(value, completion as Continuation<*>) as FocusRequestLambda7).invokeSuspend(
            Result.success(Unit))

    }

}
