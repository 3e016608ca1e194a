/*
 * Caps a wrapped source at an expected byte count and fails when the stream ends short of that
 * count or runs past it. In exact mode each read is limited to the bytes still owed, and end of
 * stream is reported once the count is reached. Otherwise reads are passed through at full size,
 * and an overrun is trimmed from the sink before the error is thrown.
 */
package app.core

import java.io.IOException
import okio.Buffer
import okio.ForwardingSource
import okio.Source

class FixedLengthSource(
    delegate: Source,
    private val expectedLength: Long,
    private val exact: Boolean,
) : ForwardingSource(delegate) {
    /**
     * Running total of bytes delivered; it is compared against expectedLength after every read.
     */
    private var bytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val toRead =
            if (bytesRead > expectedLength) {
                0L
            } else if (exact) {
                val remaining = expectedLength - bytesRead
                if (remaining == 0L) return -1
                // With expectedLength 10 and bytesRead 8, a request for 8192 bytes asks the
                // delegate for only 2.
                minOf(byteCount, remaining)
            } else {
                byteCount
            }

        val read = super.read(sink, toRead)

        if (read != -1L) {
            bytesRead += read
        }

        // Only a short stream at end of input, or a count already past the limit, triggers the
        // exception; a read that lands exactly on the limit returns normally.
        if (bytesRead < expectedLength && read == -1L || bytesRead > expectedLength) {
            if (read > 0L && bytesRead > expectedLength) {
                // Drop the bytes past the expected length from the sink.
                val excess = bytesRead - expectedLength
                val keep = sink.size - excess
                val cut = Buffer()
                cut.writeAll(sink)
                sink.write(cut, keep)
                cut.clear()
            }
            throw IOException("expected $expectedLength bytes but got $bytesRead")
        }

        return read
    }
}
