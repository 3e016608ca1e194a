/*
 * A Sink that forwards request-body bytes to the exchange codec's buffered sink. Once closed,
 * write fails its check, flush and close do nothing, and the first close sets the exchange state
 * to 3.
 */
package app.core

import okio.Buffer
import app.core.BufferedSink
import okio.ForwardingTimeout
import okio.Sink
import okio.Timeout

class RequestBodySink(
    private val exchange: Http1ExchangeCodec,
) : Sink {
    /**
     * The wrapper lets close detach this sink's timeout from the exchange.
     */
    private val timeout = ForwardingTimeout((exchange.sink as BufferedSink).timeout())

    private var closed = false

    override fun timeout(): Timeout = timeout

    override fun write(source: Buffer, byteCount: Long) {
        check(!closed) { "closed" }
        // Reject counts that are negative or larger than the buffered data.
        val size = source.size
        if (byteCount < 0L || 0L > size || size < byteCount) {
            throw ArrayIndexOutOfBoundsException()
        }
        (exchange.sink as BufferedSink).write(source, byteCount)
    }

    override fun flush() {
        if (closed) return
        (exchange.sink as BufferedSink).flush()
    }

    override fun close() {
        // A repeated close returns here, so the timeout is detached and the state set only once.
        if (closed) return
        closed = true
        exchange.detachTimeout(timeout)
        exchange.state = 3
    }
}
