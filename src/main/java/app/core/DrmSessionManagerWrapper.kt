/*
 * Wraps a DefaultDrmSessionManager so that audio, video and already-protected formats carry the
 * DrmInitData given at construction before sessions are preacquired or acquired. Prepare, release
 * and setPlayer pass straight to the delegate. getCryptoType reports framework crypto for exactly
 * the formats that receive the init data.
 */
package app.core

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager

internal class DrmSessionManagerWrapper(
    private val delegate: DefaultDrmSessionManager,
    private val drmInitData: DrmInitData,
) : DrmSessionManager {
    override fun prepare() {
        delegate.prepare()
    }

    override fun release() {
        delegate.release()
    }

    override fun setPlayer(playbackLooper: Looper, playerId: PlayerId) {
        delegate.setPlayer(playbackLooper, playerId)
    }

    /**
     * For example, a text track with no drmInitData gets CRYPTO_TYPE_NONE, while any audio or
     * video mime type gets CRYPTO_TYPE_FRAMEWORK even if it has no existing init data.
     */
    override fun getCryptoType(format: Format): Int {
        val needsDrm = format.drmInitData != null ||
            MimeTypes.isVideo(format.sampleMimeType) ||
            MimeTypes.isAudio(format.sampleMimeType)
        return if (needsDrm) C.CRYPTO_TYPE_FRAMEWORK else C.CRYPTO_TYPE_NONE
    }

    override fun preacquireSession(
        eventDispatcher: DrmSessionEventListener.EventDispatcher?,
        format: Format,
    ): DrmSessionManager.DrmSessionReference {
        return delegate.preacquireSession(eventDispatcher, applyDrmInitData(format))
    }

    override fun acquireSession(
        eventDispatcher: DrmSessionEventListener.EventDispatcher?,
        format: Format,
    ): DrmSession? {
        return delegate.acquireSession(eventDispatcher, applyDrmInitData(format))
    }

    /**
     * Any format outside the audio, video or existing-DRM set is returned unchanged.
     */
    private fun applyDrmInitData(format: Format): Format {
        if (format.drmInitData != null ||
            MimeTypes.isVideo(format.sampleMimeType) ||
            MimeTypes.isAudio(format.sampleMimeType)
        ) {
            // There are three cases. A format with no init data gets the wrapper's init data.
            // Existing data with a ClearKey scheme is kept as it is. Any other existing data is
            // merged with the wrapper's.
            val withDrm = format.drmInitData?.let { existingInitData ->
                var hasClearKey = false
                // The scan stops at the first scheme data that matches the ClearKey UUID.
                for (index in 0 until existingInitData.schemeDataCount) {
                    if (existingInitData[index].matches(
                            C.CLEARKEY_UUID
                        )
                    ) {
                        hasClearKey = true
                        break
                    }
                }
                if (hasClearKey) {
                    // When ClearKey is present, the same format object is returned with no
                    // rebuild.
                    format
                } else {
                    format.buildUpon()
                        .setDrmInitData(existingInitData.merge(drmInitData))
                        .build()
                }
            } ?: format.buildUpon().setDrmInitData(drmInitData).build()
            return withDrm
        }
        return format
    }
}
