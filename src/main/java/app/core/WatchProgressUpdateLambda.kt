/*
 * Saves an item's playback position and duration in milliseconds, keyed by id and media type.
 */
package app.core

import norrarix.ott.presentation.player.WatchRecordViewModel

internal suspend fun watchProgressUpdate(
    model: WatchRecordViewModel,
    itemId: Int,
    mediaType: String,
    posMs: Long,
    durMs: Long,
) {
    model.historyStore.updateProgress(itemId, mediaType, posMs, durMs)
}
