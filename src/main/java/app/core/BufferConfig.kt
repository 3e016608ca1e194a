package app.core

/** Load-control sizes for one device tier: min and max buffer, resume-after-rebuffer time, byte target. */
data class BufferConfig(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int,
    val targetBufferBytes: Int
)
