/*
 * An AnalyticsListener that overrides two audio-decoder and video-decoder initialization
 * callbacks, an audio format change and an audio codec error, and changes no state in any of them.
 * The initialization handlers return Unit, and the other two only read a property and do nothing
 * with it.
 */
package app.core

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener

internal class PlaybackAnalyticsListener : AnalyticsListener {
    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) = Unit

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        // Only the sample mime type is read, and nothing is stored or forwarded.
        format.sampleMimeType
    }

    override fun onAudioCodecError(
        eventTime: AnalyticsListener.EventTime,
        audioCodecError: Exception,
    ) {
        audioCodecError.message
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) = Unit
}
