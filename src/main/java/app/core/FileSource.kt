/*
 * Implements Source in two modes chosen by the constructor and recorded in kind. Kind 1 reads an
 * InputStream straight into the sink's tail segment and checks its Timeout before each read. Kind
 * 0 wraps another FileSource and places each read and close between enter and exit on the timeout
 * object. upstream and secondary hold different types in each mode and are cast back on every
 * call, so kind must match how they were filled.
 */
package app.core

import java.io.IOException
import java.io.InputStream

/** Source reading from an [InputStream], or wrapping another source with an async timeout. */
class FileSource : Source {
    val upstream: Any?
    val secondary: Any?
    val kind: Int
    constructor (input: InputStream, timeout: Timeout) {
        kind = 1
        upstream = input
        secondary = timeout
    }
    constructor(timeout: SocketTimeout, source: FileSource) {
        kind = 0
        upstream = timeout
        secondary = source
    }
    override fun read(sink: Buffer, byteCount: Long): Long {
        when (kind) {
            0 -> {
                val source = this.secondary as Source
                val timeout = upstream as LockHolder
                timeout.enter()
                val result = try {
                    try {
                        source.read(sink, byteCount)
                    } catch (e: IOException) {
                        // When exit() returns true, the timeout is taken to have fired during the
                        // read, so the IOException becomes the cause of a timeout exception.
                        if (timeout.exit()) {
                            throw timeout.newTimeoutException(e)
                        }
                        throw e
                    }
                } catch (thrown: Throwable) {
                    timeout.exit()
                    throw thrown
                }
                // A read that returned normally is still reported as a timeout, with no cause,
                // when exit() reports that the timeout fired.
                if (timeout.exit()) {
                    throw timeout.newTimeoutException(null)
                }
                return result
            }
            else -> {
                // A byteCount of zero returns 0 without touching the stream or the sink.
                require (byteCount >= 0L) { "byteCount < 0: $byteCount" }
                if (byteCount == 0L) {
                    return 0L
                }
                try {
                    val secondary = this.secondary as Timeout
                    secondary.throwIfReached()
                    val tail = sink.writableSegment(1)
                    // Copies at most the room left in the tail up to 8192: with limit 8000 and
                    // byteCount 1000, maxToCopy is 192.
                    val maxToCopy =
                        Math.min(byteCount, (8192 - tail.limit).toLong()).toInt()
                    val input = this.upstream as InputStream
                    val off = tail.limit
                    val bytesRead = input.read(tail.data, off, maxToCopy)
                    if (bytesRead == -1) {
                        // At end of stream, an empty tail is popped from the sink and recycled,
                        // while a tail that still holds unread bytes stays.
                        if (tail.pos != tail.limit) return -1L
                        sink.head = tail.pop()
                        SegmentPool.recycle(tail)
                        return -1L
                    } else {
                        // The stream wrote past limit directly, so limit and the sink's size are
                        // advanced by the count to expose those bytes.
                        tail.limit += bytesRead
                        sink.size += bytesRead.toLong()
                        return bytesRead.toLong()
                    }
                } catch (e: AssertionError) {
                    // Only AssertionErrors that isIoFailure accepts are rethrown as IOException,
                    // and all others propagate unchanged.
                    if (ContextPermissions.isIoFailure(e)) {
                        throw IOException(e)
                    }
                    throw e
                }
            }
        }
    }
    override fun close() {
        when (kind) {
            0 -> {
                val source = this.secondary as Source
                val timeout = upstream as LockHolder
                timeout.enter()
                try {
                    try {
                        source.close()
                    } catch (e: IOException) {
                        if (timeout.exit()) {
                            throw timeout.newTimeoutException(e)
                        }
                        throw e
                    }
                } catch (thrown: Throwable) {
                    timeout.exit()
                    throw thrown
                }
                if (timeout.exit()) {
                    throw timeout.newTimeoutException(null)
                }
            }
            else -> (upstream as InputStream).close()
        }
    }
    override fun timeout():  Timeout {
        when(kind) {
            0-> return upstream as LockHolder
            else-> return secondary as Timeout
        }
    }
    override fun toString(): String {
        return when (kind) {
            0-> "AsyncTimeout.source($secondary)"
            else-> "source($upstream)"
        }
    }
}
