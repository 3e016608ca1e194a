/*
 * Delay helpers built on the coroutine context's Delay interceptor; OptIn is needed because Delay
 * is an internal coroutines API.
 */
@file:OptIn(InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Suspends until the job is cancelled.
 */
suspend fun awaitForever(): Nothing = suspendCancellableCoroutine { /* never resumes */ }

/**
 * Suspends for [timeMillis]; returns at once when it is not positive and
 * never resumes for [Long.MAX_VALUE].
 */
suspend fun delayFor(timeMillis: Long) {
    if (timeMillis <= 0L) return
    suspendCancellableCoroutine<Unit> { continuation ->
        if (timeMillis < Long.MAX_VALUE) {
            // For Long.MAX_VALUE no resume is scheduled, so the coroutine waits until cancelled,
            // like awaitForever; otherwise the interceptor or DefaultDelay resumes it after
            // timeMillis.
            delayOf(continuation.context).scheduleResumeAfterDelay(timeMillis, continuation)
        }
    }
}

/** The context's interceptor when it is a [Delay], else [DefaultDelay]. */
fun delayOf(context: CoroutineContext): Delay =
    context[ContinuationInterceptor] as? Delay ?: DefaultDelay

/** Suspends the caller for the given milliseconds. */
object DelayHelper {
    suspend fun delay(timeMillis: Long) = delayFor(timeMillis)

    suspend fun delayMillis(timeMillis: Long) = delayFor(timeMillis)
}
