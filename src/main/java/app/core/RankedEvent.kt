/*
 * Pairs a FootfyEvent with integer ranking fields and its start time in milliseconds.
 */
package app.core

data class RankedEvent(
    val event: FootfyEvent,
    val pinned: Int,
    val featured: Int,
    val featuredOrder: Int,
    val priorityLive: Int,
    val startMillis: Long,
)
