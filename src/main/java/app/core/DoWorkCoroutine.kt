/*
 * Suspending worker extension that returns the result of calling c, untyped.
 */
package app.core

import androidx.work.CoroutineWorker

private suspend fun CoroutineWorker.DoWorkCoroutine(): Any? = c()
