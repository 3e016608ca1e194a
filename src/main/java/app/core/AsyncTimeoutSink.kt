/*
 * Wraps another lZ so that close, flush and write each call asyncTimeout.h() before reaching the
 * delegate and asyncTimeout.i() after it, throwing j()'s result when i() returns true. write
 * splits its byte count into chunks, and each chunk gets its own bracket.
 */
package app.core

import java.io.IOException

internal class AsyncTimeoutSink(private val asyncTimeout: J6, private val delegate: lZ) : lZ {

    /**
     * An IOException goes through j(e) when i() is true. Any Throwable also calls i() before it is
     * rethrown. A normal return throws j(null) if i() is true.
     */
    override fun close() {
        asyncTimeout.h()
        try {
            try {
                delegate.close()
            } catch (e: IOException) {
                throw if (asyncTimeout.i()) asyncTimeout.j(e) else e
            }
        } catch (e: Throwable) {
            asyncTimeout.i()
            throw e
        }
        if (asyncTimeout.i()) throw asyncTimeout.j(null)
    }

    override fun flush() {
        asyncTimeout.h()
        try {
            try {
                delegate.flush()
            } catch (e: IOException) {
                throw if (asyncTimeout.i()) asyncTimeout.j(e) else e
            }
        } catch (e: Throwable) {
            asyncTimeout.i()
            throw e
        }
        if (asyncTimeout.i()) throw asyncTimeout.j(null)
    }

    override fun timeout(): t40 = asyncTimeout

    override fun toString(): String = "AsyncTimeout.sink($delegate)"

    override fun write(source: Z8, byteCount: Long) {
        az.h(source.b_2, 0L, byteCount)
        var remaining = byteCount

        while (remaining > 0L) {
            var toWrite = 0L
            var head = source.a!!
            // Sums c − b over the nodes from source.a along f until the total reaches 65536 or
            // covers remaining. With 8192-byte nodes and 100000 to write, the chunks are 65536
            // then 34464.
            while (toWrite < 65536L) {
                val segmentSize = head.c - head.b
                toWrite += segmentSize
                if (toWrite >= remaining) {
                    toWrite = remaining
                    break
                }
                head = head.f!!
            }

            asyncTimeout.h()
            try {
                try {
                    delegate.write(source, toWrite)
                } catch (e: IOException) {
                    throw if (asyncTimeout.i()) asyncTimeout.j(e) else e
                }
            } catch (e: Throwable) {
                asyncTimeout.i()
                throw e
            }
            if (asyncTimeout.i()) throw asyncTimeout.j(null)
            remaining -= toWrite
        }
    }
}
