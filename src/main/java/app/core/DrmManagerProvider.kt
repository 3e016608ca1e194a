/*
 * Supplies the DRM session manager for a media item, choosing by kind.
 */
package app.core

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.offline.DownloadHelper

class DrmManagerProvider
    (
    private val manager: DrmSessionManager,
    private val kind: Int,
) : DrmSessionManagerProvider {
    override fun get(mediaItem: MediaItem): DrmSessionManager =
        when (kind) {
            // Kind 0 passes the manager and item through DownloadHelper.d; any other kind returns
            // the wrapped manager unchanged.
            0 -> DownloadHelper.d(manager, mediaItem)
            else -> manager
        }
}
