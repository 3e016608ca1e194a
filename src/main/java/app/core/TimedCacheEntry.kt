/*
 * Pairs a pending cached result with its save time and lifetime.
 */
package app.core

import kotlinx.coroutines.Deferred

/** Cache entry with result, save timestamp, and TTL for dynamic duration. */
class TimedCacheEntry(val result: Deferred<*>, val timestamp: Long) {
    /**
     * Volatile, so a changed lifetime is seen across threads; the default is 600,000 ms.
     */
    @Volatile
    var ttlMs: Long = 600_000L
}
