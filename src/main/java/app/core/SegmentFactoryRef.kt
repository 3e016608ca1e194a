@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.coroutines.channels.ChannelSegment

internal class SegmentFactoryRef {
    companion object {
        val instance = SegmentFactoryRef()
    }

    operator fun invoke(id: Long, prev: ChannelSegment<Any?>): ChannelSegment<Any?> {
        // Fails with NullPointerException if prev.channel is null; the new segment reuses it.
        val channel = prev.channel!!
        return ChannelSegment(id, prev, channel, 0)
    }
}
