package app.core

internal class SegmentFactoryRef {
    companion object {
        val instance = SegmentFactoryRef()
    }

    operator fun invoke(id: Long, prev: ChannelSegment): ChannelSegment {
        // Fails with NullPointerException if prev.e is null; the new segment reuses it.
        val channel = prev.e!!
        return ChannelSegment(id, prev, channel, 0)
    }
}
