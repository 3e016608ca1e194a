/*
 * Suspending worker extension that returns the result of calling doWork, untyped.
 */
package app.core

import androidx.work.CoroutineWorker

private suspend fun CoroutineWorker.DoWorkCoroutine(): Any? = doWork()
