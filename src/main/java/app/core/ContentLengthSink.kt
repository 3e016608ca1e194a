/*
 * Wraps a body sink so that writes past the declared length and a close that comes short of it
 * both throw ProtocolException; a length of -1 turns both checks off. Write, flush and close are
 * passed to the wrapped sink. Any IOException they throw, and also a normal close, goes through
 * completeExchange. That method reports to the exchange at most once and returns the exception to
 * rethrow.
 */
package app.core

import java.io.IOException
import java.net.ProtocolException
import okhttp3.internal.connection.Exchange
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/** A sink that checks the body against its expected length and reports its completion to the exchange. */
internal class ContentLengthSink internal constructor(
    private val exchange: Exchange,
    sink: Sink,
    private val contentLength: Long
) : ForwardingSink(sink) {
    private var completed: Boolean = false
    private var bytesReceived: Long = 0
    private var closed: Boolean = false

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        check(!closed) { "closed" }
        // The check runs before anything is forwarded: with a length of 10 and 8 bytes already
        // written, a write of 3 throws (11 > 10) and no bytes reach the wrapped sink.
        if (contentLength != -1L && bytesReceived + byteCount > contentLength) {
            throw ProtocolException(
                "expected " + contentLength + " bytes but received " + (bytesReceived + byteCount)
            )
        }
        try {
            super.write(source, byteCount)
            // The count grows only after the wrapped sink has accepted the bytes, so a failed
            // write is not counted.
            this.bytesReceived += byteCount
        } catch (e: IOException) {
            throw completeExchange(e)!!
        }
    }

    @Throws(IOException::class)
    override fun flush() {
        try {
            super.flush()
        } catch (e: IOException) {
            throw completeExchange(e)!!
        }
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return
        // The flag is set before the length check, so a second close returns at once even if this
        // one threw.
        closed = true
        if (contentLength != -1L && bytesReceived != contentLength) {
            throw ProtocolException("unexpected end of stream")
        }
        try {
            super.close()
            completeExchange(null)
        } catch (e: IOException) {
            throw completeExchange(e)!!
        }
    }

    /**
     * Tells the exchange once that the body is done and returns the exception to throw, if any.
     */
    fun completeExchange(e: IOException?): IOException? {
        // After the first report, later calls hand the given exception back unchanged and do not
        // reach the exchange again.
        if (completed) return e
        completed = true
        return exchange.bodyComplete(bytesReceived, false, true, e)
    }
}
