/*
 * Reads bytes from a positional file handle into a segmented buffer and tracks its own read
 * position. Several sources can share one handle. Once the handle is marked closed, the last of
 * them to close also closes the file.
 */
package app.core

import kotlin.concurrent.withLock
import kotlin.math.min

class FileHandleSource(
    private val fileHandle: DataSource2,
    private var position: Long,
) : ReadableSource {
    private var closed: Boolean = false
    override fun timeout(): IoTimeout = IoTimeout.NONE

    /**
     * Reads at most byteCount bytes. It returns -1 only if the very first readAt reports end of
     * data; otherwise it returns the bytes copied and advances position by that amount.
     */
    override fun read(sink: SegmentBuffer, byteCount: Long): Long {
        check(!closed) { "closed" }
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }

        var startPosition = position
        val endPosition = position + byteCount
        var bytesRead = 0L
        readLoop@ while (startPosition < endPosition) {
            val tail = sink.writableSegment(1)
            // Each chunk is bounded by free space in the 8192-byte tail. For example, position
            // 100, byteCount 10000, empty tail: the first call asks for 8192 bytes, then a new
            // segment takes the remaining 1808.
            val toCopy = min(endPosition - startPosition, (8192 - tail.limit).toLong()).toInt()
            val read = fileHandle.readAt(startPosition, tail.data, tail.limit, toCopy)
            if (read == -1) {
                if (tail.pos == tail.limit) {
                    // We allocated a tail segment, but didn't end up needing it. Recycle!
                    sink.head = tail.pop()
                    SegmentRecycler.recycle(tail)
                }
                // End of data after some bytes were copied is not exhaustion; the partial count is
                // returned.
                if (startPosition == position) {
                    // We haven't read any bytes, so we're exhausted.
                    bytesRead = -1L
                }
                break@readLoop
            }
            tail.limit += read
            startPosition += read.toLong()
            sink.size += read.toLong()
        }

        if (bytesRead != -1L) {
            bytesRead = startPosition - position
            position += bytesRead
        }
        return bytesRead
    }

    override fun close() {
        // Makes a second close a no-op, so the shared stream count drops only once per source.
        if (closed) return
        closed = true

        // The count changes under the handle's lock. The return inside withLock exits close, so
        // the file closes only when this was the last stream and the handle is already closed.
        fileHandle.lock.withLock {
            fileHandle.openStreamCount--
            if (fileHandle.openStreamCount != 0 || !fileHandle.isClosed) return

        }

        // The last open stream of a closed handle closes the underlying file.
        fileHandle.closeFile()
    }
}
