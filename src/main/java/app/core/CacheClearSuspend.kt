/*
 * Suspending wrapper whose clear() only calls advanceToNext on the PlaybackController.
 */
package app.core

class CacheClearSuspend(
    private val cache: PlaybackController,
) {
    suspend fun clear() {
        cache.advanceToNext()
    }
}
