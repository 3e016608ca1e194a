/*
 * Pairs a work request id with its mutable WorkManager state.
 */
package app.core

internal data class IdAndState(var id: String, var state: androidx.work.WorkInfo.State)
