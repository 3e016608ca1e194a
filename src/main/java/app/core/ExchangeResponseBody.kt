/*
 * Wraps an OkHttp exchange's response body source, counts the bytes read and reports completion to
 * the exchange at most once through bodyComplete. Completion is triggered by an expected length of
 * 0 at construction, by end of stream, by reaching the expected length, by close, or by any
 * IOException. That exception is passed through bodyComplete and whatever it returns is thrown. An
 * expected length of -1 turns off the overflow check.
 */
package app.core

import java.io.IOException
import java.net.ProtocolException
import okhttp3.internal.connection.Exchange
import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class ExchangeResponseBody(
    private val call: Exchange,
    delegate: Source,
    private val expectedLength: Long,
) : ForwardingSource(delegate) {
    private var completed: Boolean = false
    private var bytesRead: Long = 0
    private var closed = false
    private var callStartPending = true

    init {
        if (expectedLength == 0L) {
            complete(null)
        }
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return
        closed = true
        try {
            super.close()
            complete(null)
        } catch (e: IOException) {
            throw complete(e)
        }
    }

    fun <E : IOException?> complete(e: E): E {
        // Later calls return e untouched, so a close after end of stream does not report a second
        // time.
        if (completed) return e
        completed = true

        if (e == null && callStartPending) {
            callStartPending = false
        }

        return call.bodyComplete(
            bytesRead,
            responseDone = true,
            requestDone = false,
            e,
        )
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        check(!closed) { "closed" }
        try {
            val read = delegate.read(sink, byteCount)

            if (callStartPending) {
                callStartPending = false
            }

            if (read == -1L) {
                complete(null)
                return -1L
            }

            val newBytesRead = bytesRead + read

            // Example: expectedLength 100 with 60 already read and a read of 50 gives 110, so this
            // throws. The catch below routes it through complete.
            if (expectedLength != -1L && newBytesRead > expectedLength) {
                throw ProtocolException(
                    "expected $expectedLength bytes but received $newBytesRead"
                )
            }

            bytesRead = newBytesRead

            if (newBytesRead == expectedLength) {
                complete(null)
            }

            return read
        } catch (e: IOException) {
            throw complete(e)
        }
    }
}
