/*
 * Wraps Media3's default live playback speed control so that a caller can force a fixed speed.
 * Every interface call is forwarded to the delegate, except getAdjustedPlaybackSpeed, which
 * returns overrideSpeed whenever it is non-null.
 */
package app.core

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.LivePlaybackSpeedControl

class LivePlaybackSpeedWrapper : LivePlaybackSpeedControl {
    private val delegate = DefaultLivePlaybackSpeedControl.Builder().build()

    // When set, replaces the speed computed by the default control.
    @Volatile
    var overrideSpeed: Float? = null

    private var lastSpeed: Float? = null
    override fun getTargetLiveOffsetUs(): Long = delegate.targetLiveOffsetUs
    override fun notifyRebuffer() = delegate.notifyRebuffer()
    override fun setTargetLiveOffsetOverrideUs(targetLiveOffsetOverrideUs: Long) =
        delegate.setTargetLiveOffsetOverrideUs(targetLiveOffsetOverrideUs)
    override fun setLiveConfiguration(liveConfiguration: MediaItem.LiveConfiguration) =
        delegate.setLiveConfiguration(liveConfiguration)
    override fun getAdjustedPlaybackSpeed(liveOffsetUs: Long, playbackPositionUs: Long): Float {
        // When overrideSpeed is null the delegate computes the speed, so setting it back to null
        // restores automatic adjustment from the next call on.
        val speed = overrideSpeed ?: delegate.getAdjustedPlaybackSpeed(liveOffsetUs, playbackPositionUs)
        if (speed != lastSpeed) {
            lastSpeed = speed
        }
        return speed
    }
}
