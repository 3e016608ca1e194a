/*
 * Adapts an OutputStream to the Sink interface by draining a segmented Buffer into the stream one
 * segment at a time; close, flush and timeout pass straight through.
 */
package app.core

import java.io.OutputStream

internal class OutputStreamSink(
    private val stream: OutputStream,
    private val timeout: Timeout,
) : Sink {
    override fun close() {
        stream.close()
    }

    override fun flush() {
        stream.flush()
    }

    override fun timeout(): Timeout = timeout

    override fun toString(): String = "sink($stream)"

    override fun write(source: Buffer, byteCount: Long) {
        // Validates byteCount against the buffer size before any bytes move.
        checkOffsetAndCount(source.size, 0L, byteCount)
        var remaining = byteCount
        while (remaining > 0L) {
            // The check runs once per segment, so a deadline can stop the write between segments
            // but not inside a single stream.write.
            timeout.throwIfReached()
            val segment = source.head!!
            // Takes at most what this segment holds: with 100 bytes remaining and 30 in the
            // segment, 30 are written and the loop moves to the next segment.
            val toCopy = minOf(remaining, (segment.limit - segment.pos).toLong()).toInt()
            stream.write(segment.data, segment.pos, toCopy)

            segment.pos += toCopy
            source.size -= toCopy.toLong()
            remaining -= toCopy.toLong()

            if (segment.pos == segment.limit) {
                // The segment is fully written: unlink it from the buffer and return it to the pool.
                source.head = segment.pop()
                SegmentPool.recycle(segment)
            }
        }
    }
}
