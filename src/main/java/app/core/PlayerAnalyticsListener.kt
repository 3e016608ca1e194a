/*
 * Listens to player analytics events on behalf of a StreamPlayer. Load errors are inspected only
 * when not canceled. The first rendered frame flags the host and stops any pending retry.
 */
package app.core

import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException
import java.util.Objects

class PlayerAnalyticsListener(
    private val host: StreamPlayer,
) : AnalyticsListener {
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        if (!wasCanceled) {
            val uri = loadEventInfo.uri
            error.javaClass
            error.message
            Objects.toString(uri)
        }
    }

    override fun onRenderedFirstFrame(
        eventTime: AnalyticsListener.EventTime,
        output: Any,
        renderTimeMs: Long,
    ) {
        // Set before cancelling so the host already counts playback as started when the retry job
        // stops.
        host.firstFrameRendered = true
        host.retryJob?.cancel()
    }
}
