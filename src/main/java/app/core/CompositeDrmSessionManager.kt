/*
 * Wraps a DefaultDrmSessionManager so that session acquisition and preacquisition see the supplied
 * DRM init data, while setPlayer, prepare and release pass straight through. Both acquisition
 * paths run the format through withDrmInitData before delegating, and getCryptoType applies the
 * same audio, video or has-DRM test.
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

/**
 * Obálka okolo [delegate], ktorá doplní [drmInitData] do audio/video formátov
 * a formátov s DRM dátami, pokiaľ ešte neobsahujú ClearKey schému.
 */
class CompositeDrmSessionManager(
    private val delegate: DefaultDrmSessionManager,
    private val drmInitData: DrmInitData,
) : DrmSessionManager {
    /**
     * A format with no DRM data that is neither audio nor video, such as a text track, is returned
     * unchanged.
     */
    private fun withDrmInitData(format: Format): Format {
        if (format.drmInitData != null ||
            MimeTypes.isVideo(format.sampleMimeType) ||
            MimeTypes.isAudio(format.sampleMimeType)
        ) {
            val current = format.drmInitData
            return when {
                // When the format has no DRM data, the supplied init data is attached as it is.
                current == null -> format.buildUpon().setDrmInitData(drmInitData).build()
                else -> {
                    // If the format already carries a ClearKey scheme, leave it untouched.
                    val hasClearKey = (0 until current.schemeDataCount).any { i ->
                        current[i]?.matches(androidx.media3.common.C.CLEARKEY_UUID) == true
                    }
                    // Otherwise the format's own schemes are combined with the supplied ones
                    // through DrmInitData.merge.
                    if (hasClearKey) format
                    else format.buildUpon().setDrmInitData(current.merge(drmInitData)).build()
                }
            }
        }
        return format
    }

    override fun acquireSession(
        eventDispatcher: DrmSessionEventListener.EventDispatcher?,
        format: Format,
    ): DrmSession? = delegate.acquireSession(eventDispatcher, withDrmInitData(format))

    /**
     * A video track without DRM data therefore still reports CRYPTO_TYPE_FRAMEWORK, because
     * acquireSession attaches the supplied init data to it.
     */
    override fun getCryptoType(format: Format): Int =
        if (format.drmInitData != null ||
            MimeTypes.isVideo(format.sampleMimeType) ||
            MimeTypes.isAudio(format.sampleMimeType)
        )
            C.CRYPTO_TYPE_FRAMEWORK
        else
            C.CRYPTO_TYPE_NONE

    override fun preacquireSession(
        eventDispatcher: DrmSessionEventListener.EventDispatcher?,
        format: Format,
    ): DrmSessionManager.DrmSessionReference =
        delegate.preacquireSession(eventDispatcher, withDrmInitData(format))

    override fun setPlayer(playbackLooper: Looper, playerId: PlayerId) {
        delegate.setPlayer(playbackLooper, playerId)
    }

    override fun prepare() = delegate.prepare()

    override fun release() = delegate.release()
}
